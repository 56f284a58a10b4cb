package cz.selnebex.purkynka.lunches.data

import kotlinx.serialization.Serializable

// What the canteen says about one account; prices are per lunch number (index of the option in a day).
@Serializable
class LunchesAccountData(val credit: Float, val prices: List<Float>, val lunches: List<LunchOptionsGroup>)
