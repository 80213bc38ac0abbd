// Stand-in for androidx.activity.compose.setContent: composes on the main thread in an ImageComposeScene.
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.ImageComposeScene
import kotlinx.coroutines.Dispatchers

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    // Unlike the real setContent, this attaches no window view and draws offscreen at 480×800.
    scene = ImageComposeScene(480, 800, coroutineContext = Dispatchers.Main, content = content)
}
