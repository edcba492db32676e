/*
 * Builds two full-width card layouts, each with a padded title row above caller-supplied content.
 * The clickable variant adds a forward-arrow icon at the end of the row and makes the whole card
 * respond to taps, including the content. Both share the same side margins, 5 dp corners and black
 * content color, so a change to one usually needs to be made in the other.
 */
package sw.programme.intelliworker.ui.item

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import sw.programme.intelliworker.R

@Composable
fun CardsItem(title: String, content: @Composable () -> Unit){
    Card(modifier = Modifier
        .fillMaxWidth()
        .padding(start = 24.dp, top = 15.dp, end = 24.dp),
        shape = RoundedCornerShape(5.dp),
        contentColor = Color.Black
    ){
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = title,
                    modifier = Modifier.padding(15.dp)
                )
                // With fill set to true, this weighted spacer takes all leftover row width.
                // Nothing follows it here, so it only fills space.
                Spacer(Modifier.weight(1f, true))
            }
            // Content sits below the title row with no padding of its own, so callers supply their
            // own insets.
            content()
        }

    }
}

@Composable
fun CardsClickableItem(title : String,onClick: () -> Unit,content: @Composable () -> Unit){
    Card(modifier = Modifier
        .fillMaxWidth()
        .padding(start = 24.dp, top = 15.dp, end = 24.dp)
        .clickable(onClick = onClick),
        shape = RoundedCornerShape(5.dp),
        contentColor = Color.Black
    ){
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = title,
                    modifier = Modifier.padding(15.dp)
                )
                // This spacer pushes the arrow to the right edge, whatever the length of the
                // title.
                Spacer(Modifier.weight(1f, true))

                Image(
                    painter = painterResource(id = R.drawable.ic_baseline_arrow_forward_ios_24),
                    contentDescription = "",
                    modifier = Modifier.padding(end = 15.dp)
                )

            }
            content()
        }

    }
}
