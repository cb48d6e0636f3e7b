/*
 * Maps a paper width to a printer profile and turns printer settings into ESC/POS byte commands.
 * profile normalizes the width and the dot count, so any input gives either the 58 mm profile or
 * one of two 80 mm profiles. initializeForPaper encodes that profile into the setup sequence sent
 * before the receipt content, while feedCommand and cutCommand produce the trailing bytes.
 * cutterLabel gives the matching settings text.
 */
package com.evvetro.pos.util

/**
 * Receipt printer constants and ESC/POS command builders.
 */
object EscPosPrinterContract {
    const val PAPER_58 = 58
    const val PAPER_80 = 80
    const val CHARS_58 = 36
    const val CHARS_80 = 48
    const val DOTS_58 = 384
    const val DOTS_80_STANDARD = 576
    const val DOTS_80_COMPAT = 512
    const val MIN_COPIES = 1
    const val MAX_COPIES = 5
    const val MIN_FEED_LINES = 0
    const val MAX_FEED_LINES = 12
    const val CUT_PARTIAL = "partial"
    const val CUT_FULL = "full"

    data class PaperProfile(
        val paperWidthMm: Int,
        val charsPerLine: Int,
        val headDots: Int,
        val escPosFont: Int,
    )

    /**
     * Any width other than 80 falls back to 58, so 76 becomes 58.
     */
    fun normalizePaperWidth(value: Int): Int = if (value == PAPER_80) PAPER_80 else PAPER_58

    /**
     * Only 512 is kept as given; every other value becomes 576.
     */
    fun normalize80mmDotWidth(value: Int): Int =
        if (value == DOTS_80_COMPAT) DOTS_80_COMPAT else DOTS_80_STANDARD

    /**
     * Case and surrounding spaces are ignored, and null or unknown values mean a partial cut.
     */
    fun normalizeCutMode(value: String?): String =
        when (value?.trim()?.lowercase()) {
            CUT_FULL, "full_cut" -> CUT_FULL
            else -> CUT_PARTIAL
        }

    fun profile(paperWidthMm: Int, requested80mmDots: Int = DOTS_80_STANDARD): PaperProfile =
        when (normalizePaperWidth(paperWidthMm)) {
            PAPER_80 -> {
                val dots = normalize80mmDotWidth(requested80mmDots)
                // Font 0 is used only for the 576-dot 80 mm head; the 512-dot head and 58 mm paper
                // both use font 1.
                PaperProfile(
                    paperWidthMm = PAPER_80,
                    charsPerLine = CHARS_80,
                    headDots = dots,
                    escPosFont = if (dots == DOTS_80_STANDARD) 0 else 1,
                )
            }
            else -> PaperProfile(
                paperWidthMm = PAPER_58,
                charsPerLine = CHARS_58,
                headDots = DOTS_58,
                escPosFont = 1,
            )
        }

    fun initializeForPaper(paperWidthMm: Int, requested80mmDots: Int = DOTS_80_STANDARD): ByteArray {
        val profile = profile(paperWidthMm, requested80mmDots)
        // The width is sent as a low byte followed by a high byte: 576 gives low 64 and high 2,
        // and 384 gives low 128 and high 1.
        val low = profile.headDots and 0xff
        val high = (profile.headDots shr 8) and 0xff
        return byteArrayOf(
            0x1B, 0x40, // initialize
            0x1B, 0x4D, profile.escPosFont.toByte(), // profile font
            0x1D, 0x4C, 0x00, 0x00, // left margin
            0x1D, 0x57, low.toByte(), high.toByte(), // printable width
        )
    }

    /**
     * The mode is normalized first, so any unrecognized string selects the partial-cut bytes.
     */
    fun cutCommand(cutMode: String?): ByteArray =
        if (normalizeCutMode(cutMode) == CUT_FULL) byteArrayOf(0x1D, 0x56, 0x41, 0x00)
        else byteArrayOf(0x1D, 0x56, 0x42, 0x00)

    fun feedCommand(feedLines: Int): ByteArray {
        // The count is clamped to the range 0 to 12, so 20 feeds 12 lines and -3 feeds none; a
        // zero count returns an empty array instead of a command.
        val lines = feedLines.coerceIn(MIN_FEED_LINES, MAX_FEED_LINES)
        return if (lines == 0) byteArrayOf() else byteArrayOf(0x1B, 0x64, lines.toByte())
    }

    fun cutterLabel(autoCut: Boolean, cutMode: String?): String =
        when {
            !autoCut -> "Off"
            normalizeCutMode(cutMode) == CUT_FULL -> "Auto / Full"
            else -> "Auto / Partial"
        }
}
