// Stand-in for androidx.activity.ComponentActivity: keeps setContent's scene and closes it on destroy.
package androidx.activity

import android.app.Activity
import androidx.compose.ui.ImageComposeScene

open class ComponentActivity : Activity() {
    /**
     * The real class has no such field; here the content lives in this scene, not a view.
     */
    var scene: ImageComposeScene? = null

    override fun onDestroy() {
        scene?.close()
        super.onDestroy()
    }
}
