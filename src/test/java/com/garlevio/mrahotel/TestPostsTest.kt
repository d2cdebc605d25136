package com.garlevio.mrahotel

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The developer's test screen: the HTTP code of the posts call and the posts. */
@RunWith(RobolectricTestRunner::class)
class TestPostsTest {
    @Test
    fun showsTheHttpCodeAndThePosts() {
        StandInServer.url
        val screen = Robolectric.buildActivity(testPostsActivity::class.java).setup().get()
        assertTrue(idleUntil { visibleTexts(screen).containsAll(listOf("200", "Jazz by the Pool", "Kecak Dance")) })
    }
}
