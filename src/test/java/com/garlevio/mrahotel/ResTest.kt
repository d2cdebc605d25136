/*
 * Checks colour lookups through Res on the application's resources, both with and without a theme.
 */
package com.garlevio.mrahotel

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val res = Res(context.resources)

    @Test
    fun lightBlue600ReadsAsRedInBothForms() {
        assertEquals(0xFFFF0000.toInt(), res.getColor(R.color.light_blue_600))
        assertEquals(0xFFFF0000.toInt(), res.getColor(R.color.light_blue_600, context.theme))
    }

    @Test
    fun otherColoursKeepTheirDeclaredValue() {
        assertEquals(0xFF01579B.toInt(), res.getColor(R.color.light_blue_900))
        assertEquals(0xFF40C4FF.toInt(), res.getColor(R.color.light_blue_A200, context.theme))
    }
}
