package eu.solvator.java.utils

enum class Anchor { LEFT, RIGHT }

// Pads with spaces to len; RIGHT keeps the text at the right end.
fun String.fillToLen(len: Int, anchor: Anchor): String = when (anchor) {
    // Text already longer than len comes back unchanged, never cut.
    Anchor.LEFT -> padEnd(len)
    Anchor.RIGHT -> padStart(len)
}
