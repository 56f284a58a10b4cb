package cz.selnebex.purkynka.utils

import android.accounts.Account
import android.content.ContentResolver
import android.content.IContentService
import android.content.ISyncStatusObserver
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.ImageView
import com.squareup.picasso.Picasso
import kotlinx.coroutines.experimental.Unconfined
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun colorForValueBlendsAlongTheScale() {
        assertEquals(Color.rgb(187, 222, 251), colorForValue(null, 4))
        assertEquals(Color.rgb(204, 255, 144), colorForValue(-3, 4))
        assertEquals(Color.rgb(255, 158, 128), colorForValue(10, 4))
        assertEquals(Color.rgb(217, 255, 139), colorForValue(1, 12))
    }

    // Robolectric has no content service behind isSyncPending and the status listeners: this one
    // answers them, while the shadow's requestSync/cancelSync drive isSyncActive.
    @Test
    fun awaitForSyncCompletedFollowsTheSyncStatus() {
        val observers = mutableListOf<ISyncStatusObserver>()
        var pending = false
        val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IContentService::class.java)) { _, method, args ->
            when (method.name) {
                "isSyncPendingAsUser" -> pending
                "addStatusChangeListener" -> observers.add(args[1] as ISyncStatusObserver).let { null }
                else -> observers.remove(args[0]).let { null }
            }
        }
        ReflectionHelpers.setStaticField(ContentResolver::class.java, "sContentService", service)
        fun changed() = observers.toList().forEach { it.onStatusChanged(0) }
        val account = Account("student", "cz.selnebex.purkynka")
        try {
            pending = true
            val result = async(Unconfined) { awaitForSyncCompleted(account, "auth") }
            assertFalse(result.isCompleted)
            pending = false
            ContentResolver.requestSync(account, "auth", Bundle())
            changed()
            assertFalse(result.isCompleted)
            ContentResolver.cancelSync(account, "auth")
            changed()
            assertEquals(true, result.getCompleted())
            assertTrue(observers.isEmpty())
            assertNull(runBlocking { awaitForSyncCompleted(account, "never.requested") })
        } finally {
            ReflectionHelpers.setStaticField(ContentResolver::class.java, "sContentService", null)
        }
    }

    @Test
    fun suspendIntoCompletesWithTheLoad() {
        val file = File(context.filesDir, "lunch.png")
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val picasso = Picasso.Builder(context).build()
        val image = ImageView(context)
        val loaded = picasso.load(Uri.fromFile(file)).suspendInto(image)
        val failed = picasso.load(Uri.fromFile(File(context.filesDir, "missing.png"))).suspendInto(ImageView(context))
        val end = System.currentTimeMillis() + 20000
        while (!(loaded.isCompleted && failed.isCompleted) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        picasso.shutdown()
        assertNull(loaded.getCompleted())
        assertNotNull(image.drawable)
        assertTrue(failed.isCompletedExceptionally)
    }

    @Test
    fun biMapsKeepValuesUnique() {
        assertEquals(mapOf(1 to "a", 2 to "b"), biMapOf(1 to "a", 2 to "b"))
        val map = mutableBiMapOf(1 to "a")
        try {
            map[2] = "a"
            throw AssertionError("a value bound twice")
        } catch (expected: IllegalArgumentException) {
            assertEquals(mapOf(1 to "a"), map)
        }
    }

    @Test
    fun uriForSharesThroughTheFileProvider() {
        assertEquals("content://cz.selnebex.purkynka.files/files/a.txt", uriFor(context, File(context.filesDir, "a.txt")).toString())
    }

    @Test
    fun externalStorageStates() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY)
        assertFalse(isExternalStorageWritable())
        assertTrue(isExternalStorageReadable())
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        assertTrue(isExternalStorageWritable())
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        assertFalse(isExternalStorageReadable())
    }
}
