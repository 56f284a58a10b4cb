package cz.selnebex.purkynka.utils

import android.accounts.Account
import android.content.*
import android.graphics.*
import android.net.Uri
import android.os.Bundle
import android.os.Environment.*
import android.widget.ImageView
import com.squareup.picasso.Picasso
import kotlinx.coroutines.experimental.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment.setExternalStorageState
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers.setStaticField
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun colorForValue() {
        assertEquals(Color.rgb(187, 222, 251), colorForValue(null, 4))
        assertEquals(Color.rgb(204, 255, 144), colorForValue(-3, 4))
        assertEquals(Color.rgb(255, 158, 128), colorForValue(10, 4))
        assertEquals(Color.rgb(217, 255, 139), colorForValue(1, 12))
    }

    // Stands in for the content service that Robolectric lacks (pending flag, status listeners).
    @Test
    fun awaitForSyncCompleted() {
        val observers = mutableListOf<ISyncStatusObserver>()
        var pending = true
        setStaticField(ContentResolver::class.java, "sContentService", Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IContentService::class.java)) { _, m, args ->
            when (m.name) {
                "isSyncPendingAsUser" -> pending
                "addStatusChangeListener" -> observers.add(args[1] as ISyncStatusObserver).let { null }
                else -> observers.remove(args[0]).let { null }
            }
        })
        fun changed() = observers.toList().forEach { it.onStatusChanged(0) }
        val account = Account("a", "cz.selnebex.purkynka")
        try {
            val result = async(Unconfined) { awaitForSyncCompleted(account, "auth") }
            pending = false
            ContentResolver.requestSync(account, "auth", Bundle())
            changed()
            assertFalse(result.isCompleted)
            ContentResolver.cancelSync(account, "auth")
            changed()
            assertEquals(true, result.getCompleted())
            assertTrue(observers.isEmpty())
            assertNull(runBlocking { awaitForSyncCompleted(account, "other") })
        } finally {
            setStaticField(ContentResolver::class.java, "sContentService", null)
        }
    }

    @Test
    fun suspendInto() {
        val file = File(app.filesDir, "a.png")
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val picasso = Picasso.Builder(app).build()
        val loaded = picasso.load(Uri.fromFile(file)).suspendInto(ImageView(app))
        val failed = picasso.load(Uri.fromFile(File(app.filesDir, "no.png"))).suspendInto(ImageView(app))
        val end = System.currentTimeMillis() + 20000
        while (!(loaded.isCompleted && failed.isCompleted) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        picasso.shutdown()
        assertNull(loaded.getCompleted())
        assertTrue(failed.isCompletedExceptionally)
    }

    @Test(expected = IllegalArgumentException::class)
    fun biMapKeepsValuesUnique() {
        assertEquals(mapOf(1 to "a", 2 to "b"), biMapOf(1 to "a", 2 to "b"))
        mutableBiMapOf(1 to "a")[2] = "a"
    }

    @Test
    fun uriForAndStorage() {
        assertEquals("content://cz.selnebex.purkynka.files/files/a", uriFor(app, File(app.filesDir, "a")).toString())
        setExternalStorageState(MEDIA_MOUNTED_READ_ONLY)
        assertFalse(isExternalStorageWritable())
        assertTrue(isExternalStorageReadable())
        setExternalStorageState(MEDIA_REMOVED)
        assertFalse(isExternalStorageReadable())
    }
}
