/*
 * Checks helper calls from the app's core, reflection and TLS packages, then two native ad
 * template views, each test building its own inputs under Robolectric. The decimal case pins the
 * default locale and restores it in a finally block. The trust-root test makes fresh EC key pairs
 * and signs certificates with the private cert helper. The template tests inflate the app's own
 * layouts, bind NativeAd objects, and flush the main looper with idle() or idleFor, so posted
 * clicks and countdown ticks run before each assert.
 */
package com.lanterel.vpn.rules

import android.os.Build
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.core.DeviceInfo
import app.core.formatDecimal
import app.core.formatDuration
import app.reflect.getJavaObjectType
import app.reflect.getKotlinClass
import app.tls.BasicTrustRootIndex
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.nativeview.CountdownView
import com.google.nativeview.CustomInteTemplateView
import com.google.nativeview.CustomTemplateView
import com.lanterel.vpn.ui.idle
import com.minidev.vpn.R
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.time.Duration
import java.util.Date
import java.util.Locale
import javax.security.auth.x500.X500Principal
import org.bouncycastle.x509.X509V3CertificateGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Library calls: formats, device info, trust roots, class mapping, the native ad templates. */
@RunWith(RobolectricTestRunner::class)
class LibraryCallsTest {
    /**
     * A getter rather than a stored value, so each access returns the application Robolectric made
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun formatsDecimalsAndDurationsDroppingDays() {
        val locale = Locale.getDefault()
        // formatDecimal follows the default locale, so US is forced to fix the separators.
        // 1234.567 gives 1,234.57 and 2.0 gives 2, so at most two fraction digits are kept and
        // trailing zeros are dropped.
        Locale.setDefault(Locale.US)
        try {
            assertEquals(listOf("1,234.57", "2", "0.1"), listOf(1234.567, 2.0, 0.1).map { it.formatDecimal() })
        } finally {
            Locale.setDefault(locale)
        }
        // Inputs are milliseconds. 3,723,000 is 1 h 2 min 3 s, giving 01:02:03. 25 h gives
        // 01:00:00, so whole days are dropped. 9,999 gives 00:00:09, so part seconds are cut off,
        // not rounded. 86,399,999 is one ms short of a day and gives 23:59:59.
        assertEquals(listOf("01:02:03", "01:00:00", "00:00:09", "23:59:59"),
            listOf(3_723_000L, 25 * 3_600_000L, 9_999L, 86_399_999L).map(::formatDuration))
    }

    @Test
    fun deviceInfoJoinsAccountDevicePlatformOsModelAndVersionInOrder() {
        // The fields are joined by "||" in a fixed order: account, device id, platform "android",
        // OS release, model, then app version. Splitting on the separator checks both the order
        // and the count.
        assertEquals(listOf("free.user@mail.example", DeviceInfo.getDeviceId(app), "android", Build.VERSION.RELEASE, Build.MODEL, "1.0"),
            DeviceInfo.buildDeviceInfo(app).split("||"))
    }

    /**
     * Builds an X.509 v3 certificate with serial 1 and an ECDSA over SHA-256 signature made by
     * signer. The certified key and the signing key are passed separately, so a leaf can carry its
     * own key but be signed by the root's.
     */
    private fun cert(subject: String, issuer: String, key: PublicKey, signer: PrivateKey) = X509V3CertificateGenerator().run {
        setSerialNumber(BigInteger.ONE)
        setSubjectDN(X500Principal(subject))
        setIssuerDN(X500Principal(issuer))
        setNotBefore(Date(0))
        setNotAfter(Date(4_102_444_800_000))
        setPublicKey(key)
        setSignatureAlgorithm("SHA256WITHECDSA")
        generate(signer)
    }

    @Test
    fun trustRootIndexFindsOnlyAnIssuerWhoseKeyVerifies() {
        // Three separate 256-bit EC key pairs: root signs the real CA and the leaf, other signs
        // the impostor, and leaf is only certified.
        val (root, other, leaf) = List(3) { KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair() }
        val ca = cert("CN=Root", "CN=Root", root.public, root.private)
        val impostor = cert("CN=Root", "CN=Root", other.public, other.private)
        val signed = cert("CN=Leaf", "CN=Root", leaf.public, root.private)
        // The impostor comes first and has the same subject as the leaf's issuer, so a name match
        // is not enough. The index must check the leaf's signature against each candidate's key.
        // assertSame requires the very instance that verifies.
        assertSame(ca, BasicTrustRootIndex(impostor, ca).findTrustedIssuer(signed))
        // With only the same-named impostor available, the name matches but the signature check
        // fails, so the result is null.
        assertNull(BasicTrustRootIndex(impostor).findTrustedIssuer(signed))
        // This leaf is signed by the right key but names an unknown issuer, so it is also null:
        // the issuer name must match as well.
        assertNull(BasicTrustRootIndex(ca).findTrustedIssuer(cert("CN=Leaf", "CN=Unknown", leaf.public, root.private)))
    }

    @Test
    fun kotlinClassOfAJavaClassAndPrimitivesBoxed() {
        // getKotlinClass maps a Java class to its KClass. getJavaObjectType maps the
        // primitive-backed Int, Boolean and Double to their boxed Java classes and leaves String
        // as it is.
        assertEquals(String::class, String::class.java.getKotlinClass())
        assertEquals(listOf(Integer::class.java, java.lang.Boolean::class.java, java.lang.Double::class.java, String::class.java),
            listOf(Int::class, Boolean::class, Double::class, String::class).map { it.getJavaObjectType() })
    }

    @Test
    fun templateShowsStoreOnlyWithoutAdvertiserHidesMissingIconAndFollowsClickSwitch() {
        // The template is taken from the failed-connect screen's layout, so it is tested with the
        // views that screen really uses.
        val view = LayoutInflater.from(app).inflate(R.layout.activity_failedconnect, null)
            .requireViewById<CustomTemplateView>(R.id.ad_native_view)
        val secondary = view.requireViewById<TextView>(R.id.secondary)
        // The overridden getters return null for advertiser, rating and icon, so this ad only has
        // a store to show.
        val storeOnly = object : NativeAd("unit/store", null) {
            override fun getAdvertiser(): String? = null
            override fun getStarRating(): Double? = null
            override fun getIcon(): Image? = null
        }
        view.setNativeAd(storeOnly)
        // With no advertiser, the secondary line shows the store and is registered as the ad's
        // storeView. The missing icon is hidden. The call-to-action is not clickable while the
        // click switch is left at its default.
        assertEquals("Google Play", secondary.text.toString())
        assertSame(secondary, view.nativeAdView!!.storeView)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(secondary.visibility, view.requireViewById<View>(R.id.icon).visibility))
        assertFalse(view.requireViewById<View>(R.id.cta).isClickable)

        // The switch is turned on before the second ad is bound. The icon click then reaches the
        // ad's listener and the call-to-action becomes clickable.
        view.setEnabledClick(true)
        var clicks = 0
        view.setNativeAd(NativeAd("unit/adv", object : AdListener() {
            override fun onAdClicked() { clicks++ }
        }))
        view.requireViewById<View>(R.id.icon).performClick()
        // The click is counted only after the looper runs what it posted.
        idle()
        assertEquals(1, clicks)
        // With an advertiser, the secondary view holds the advertiser text and is registered as
        // advertiserView, but it is hidden while the icon is shown.
        assertEquals("Advertiser adv", secondary.text.toString())
        assertSame(secondary, view.nativeAdView!!.advertiserView)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(secondary.visibility, view.requireViewById<View>(R.id.icon).visibility))
        assertTrue(view.requireViewById<View>(R.id.cta).isClickable)
    }

    @Test
    fun fullScreenTemplateCountsDownThenOffersItsClose() {
        // The full-screen template comes from the ad activity's layout, and the close callback is
        // captured in a local flag.
        val view = LayoutInflater.from(app).inflate(R.layout.activity_ad, null).requireViewById<CustomInteTemplateView>(R.id.ad_view)
        var closed = false
        view.setOnClickCloseListener { closed = true }
        view.setNativeAd(NativeAd("unit/adv", null))
        assertEquals("Advertiser adv", view.requireViewById<TextView>(R.id.secondary).text.toString())
        val timer = view.requireViewById<TextView>(R.id.tv_timer)
        val close = view.requireViewById<View>(R.id.iv_close)
        // After binding and one looper pass, the timer already reads 4.
        idle()
        assertEquals("4", timer.text.toString())
        // Gaining window focus restarts the same countdown; it must not start a second one.
        view.requireViewById<CountdownView>(R.id.cv_timer).onWindowFocusChanged(true)
        // About 1.6 s into the count, close is still hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertEquals(View.GONE, close.visibility)
        // At about 4.9 s in total, the count from 4 has run out: the timer reads 0 and is hidden,
        // and close is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300))
        assertEquals(listOf("0", View.GONE, View.VISIBLE), listOf(timer.text.toString(), timer.visibility, close.visibility))
        // Clicking close runs the listener set before the ad was bound.
        close.performClick()
        assertTrue(closed)
    }
}
