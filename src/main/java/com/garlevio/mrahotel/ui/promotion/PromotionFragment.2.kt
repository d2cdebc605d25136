package com.garlevio.mrahotel.ui.promotion

/**
 * Argument keys; each value must be read back under the same string.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
