/*
 * Each assertion resolves one attribute string against a DataSource holding a plain title and a
 * JSON array under list, then reads the result's string.
 */
package app.resource

import android.view.Gravity
import app.rapid.layout.BaseParamsFactory
import com.oplus.pay.test.PayTestRunner
import data.DataSource
import engine.AttributeValue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** How a dynamic layout's attribute values are read: markers, their order, placeholders, gravity names. */
@RunWith(PayTestRunner::class)
class ResourceValueResolverTest {
    @Test
    fun dataWinsOverDefaultPlaceholdersComeFromTheMapAndUnknownMarkersStay() {
        val r = ResourceValueResolver()
        val data = DataSource(mapOf("title" to AttributeValue("Reward"), "list" to AttributeValue("""[{"n":"a"},{"n":"b"}]""")))
        // Wraps resolve and unwraps its string; a null result fails the test with a
        // NullPointerException from !!.
        fun v(value: String, map: Map<String, String>? = null, index: String? = null, entity: String? = null) =
            r.resolve(data, map, index, entity, value)!!.string
        // With both markers present the data value wins even though the default comes first; when
        // the data key is absent the default is used.
        assertEquals("Reward", v("default@Paid\$data@title"))
        assertEquals("Paid", v("data@none\$default@Paid"))
        // The sequence ##63** inside a default comes out as a dollar sign.
        assertEquals("a\$b", v("default@a##63**b"))
        assertEquals("img_7.png", v("img_[id].png", mapOf("id" to "7")))
        // Index 1 selects the second array element and entity n its field, giving b.
        assertEquals("b", v("data@list", index = "1", entity = "n"))
        // A lone data marker with no matching key, and an unknown prefix, are returned unchanged.
        assertEquals("data@none", v("data@none"))
        assertEquals("foo@bar", v("foo@bar"))
        assertEquals(Gravity.CENTER_VERTICAL or Gravity.RIGHT, BaseParamsFactory.parseGravity("center_vertical|right"))
    }
}
