/*
 * Loads a list of named lunch images for a query and shows them in one horizontal row, with a
 * progress bar visible until every image has either loaded or failed. The list (name and nullable
 * URL) is fetched off the main thread. A hidden row is then built under the given view manager,
 * and a Picasso load is started for each entry that has a URL. Each load is awaited before the
 * progress bar is swapped for the row. The view work after each await assumes the calling
 * coroutine runs on the main thread.
 */
package cz.selnebex.purkynka.lunches.ui

import android.support.v7.widget.LinearLayoutCompat
import android.view.View
import android.view.ViewManager
import android.widget.ImageView
import android.widget.ProgressBar

import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.squareup.picasso.Picasso

import cz.selnebex.purkynka.lunches.sync.LunchesFetcher
import cz.selnebex.purkynka.utils.suspendInto

import eu.solvator.java.utils.log.Log
import eu.solvator.utils.getIconics

import kotlinx.coroutines.experimental.Deferred

import org.jetbrains.anko.appcompat.v7.linearLayoutCompat
import org.jetbrains.anko.appcompat.v7.tintedImageView
import org.jetbrains.anko.coroutines.experimental.Ref
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

internal class LunchImagesLoader(private val query: String,
                                 private val layoutRef: Ref<ViewManager>,
                                 private val progressRef: Ref<ProgressBar>) {
    suspend fun run() {
        val images = try {
            bg { LunchesFetcher.loadImages(query) }.await()
        } catch (e: Exception) {
            // A failed list fetch is logged and treated as no images, so the progress bar is still
            // hidden and an empty row is shown.
            Log.w("LunchOptionsGroupActivity", "loadImages(query=$query)", e)
            emptyList<Pair<String, String?>>()
        }
        // Pairs each image with its pending load, or null when it has no URL and shows the warning
        // icon straight away.
        var loadingImages = emptyList<Pair<Pair<String, String?>, Deferred<*>?>>()
        val imagesLayoutRef = layoutRef().linearLayoutCompat {
            orientation = LinearLayoutCompat.HORIZONTAL
            // Kept gone until every load settles, so images appear together instead of popping in
            // one by one.
            visibility = View.GONE
            loadingImages += images.map { image ->
                val (imgName, imgUrl) = image
                var loading: Deferred<*>? = null
                tintedImageView {
                    contentDescription = imgName
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    if (imgUrl == null)
                        setImageDrawable(context.getIconics(GoogleMaterial.Icon.gmd_warning).sizeDp(96))
                }.lparams(wrapContent, dip(96)).also { imgView ->
                    if (imgUrl != null)
                        loading = Picasso.with(imgView.context).load(imgUrl)
                                .error(imgView.context.getIconics(GoogleMaterial.Icon.gmd_warning).sizeDp(96))
                                .suspendInto(imgView)
                }
                image to loading
            }
        }.asReference()
        // Loads are awaited in list order, so the total wait is that of the slowest load; a
        // failure is only logged and does not stop the remaining awaits.
        loadingImages.forEach { (img, loading) ->
            try {
                loading?.await()
            } catch (e: Exception) {
                Log.w("LunchOptionsGroupActivity",
                        "loadImage(imgName=${img.first}, imgUrl=${img.second})", e)
            }
        }
        progressRef().visibility = View.GONE
        imagesLayoutRef().visibility = View.VISIBLE
    }
}
