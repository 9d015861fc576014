/*
 * Shows a finished story video in a full-screen column: a title row with a close button, a looping
 * video that fills the height left over, and two buttons. The sheet keeps no state. onDismiss and
 * onBack go straight to the caller, and the share button builds a new send intent from the file on
 * each press.
 */
package ir.dorsavik.radio.ui.story

import android.content.Intent
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.FileProvider
import ir.dorsavik.radio.ui.theme.Accent
import ir.dorsavik.radio.ui.theme.Background
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary
import java.io.File

/** The finished story video, looping, with share (through the app's FileProvider) and back to the picker. */
@Composable
fun StoryResultSheet(videoFile: File, onDismiss: () -> Unit, onBack: () -> Unit) {
    // The context is read here because LocalContext can only be read during composition, while the
    // share click runs later, outside it.
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxSize().background(Background).padding(horizontal = 20.dp).padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(Modifier.fillMaxWidth().padding(vertical = 14.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("ویدیوی استوری آماده است", color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            IconButton(onClick = onDismiss) {
                Icon(Icons.Filled.Close, contentDescription = "بستن", tint = TextSecondary)
            }
        }
        // factory runs only when the VideoView is first created, so videoFile's path is read at
        // that moment. Playback starts from the prepared listener, which turns looping on before
        // start(). weight(1f) gives the video all the height the title row and buttons leave.
        AndroidView(
            factory = { VideoView(it).apply { setVideoPath(videoFile.path); setOnPreparedListener { player -> player.isLooping = true; start() } } },
            modifier = Modifier.weight(1f).fillMaxWidth().clip(RoundedCornerShape(16.dp)),
        )
        Button(
            onClick = {
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", videoFile)
                val send = Intent(Intent.ACTION_SEND).apply {
                    type = "video/mp4"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // Without this read grant, the app picked in the chooser could not open the
                    // content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                context.startActivity(Intent.createChooser(send, "اشتراک\u200cگذاری استوری").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Accent),
        ) {
            Text("اشتراک\u200cگذاری", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = Color.White)
        }
        Button(
            onClick = onBack,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color.White.copy(alpha = 0.1f)),
        ) {
            Text("بازگشت به انتخاب خطوط", fontSize = 13.sp, color = Color.White)
        }
    }
}
