/*
 * Draws one settings row: a 16sp title above grey 14sp text, stacked at the top left of a
 * selectable column. Tapping the row stores its index in state local to this call and logs the
 * title.
 */
package sw.programme.intelliworker.ui.item

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

@Composable
fun SettingsItem(index:Int,itemTitle:String,itemText:String){

    // Starts at -1, so the row stays unselected until it is tapped; each row keeps its own copy,
    // so selecting one row does not clear another.
    var selectedIndex by remember {
        mutableStateOf(-1)
    }

    val isItemSelected = selectedIndex==index

        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top,
               modifier = Modifier.selectable(selected = isItemSelected,
                   onClick = {
                       selectedIndex=index
                       Log.e("Settings","$itemTitle onClick")
                   })) {
            Text(text = itemTitle, style = TextStyle(fontSize = 16.sp)
                )
            Text(text = itemText, style = TextStyle(fontSize = 14.sp),color = Color.Gray)
        }
    }
