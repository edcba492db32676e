/*
 * Shows a settings list of four fixed entries, each row with a localized title and a grey
 * subtitle, and opens a dialog titled with the same text when a row is tapped. SettingsScreen
 * passes each entry and its index to SettingsItem, which holds the row's selection state and
 * dialog flag. ShowDialog only sets that flag back to false, so the dialog disappears on the next
 * recomposition.
 */
package sw.programme.intelliworker.ui

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import sw.programme.intelliworker.R
import sw.programme.intelliworker.type.SettingsItem

@Composable
fun SettingsScreen() {
  // This order is the display order and also gives each row the index it compares against its
  // selection state.
  val items = arrayOf(
      SettingsItem.CONNECTION_MODE,
      SettingsItem.SCANNER_NAME,
      SettingsItem.SCAN_MODE,
      SettingsItem.INTEGRATION_MODE
  )
  LazyColumn {
    itemsIndexed(items) { idx, item ->
      SettingsItem(idx, item)
      // The lastIndex check draws dividers only between rows, so four rows get three dividers,
      // after indices 0, 1 and 2.
      if (idx < items.lastIndex) Divider(color = Color.LightGray, thickness = 1.dp)
    }
  }
}

@Composable
fun SettingsItem(index: Int, item: SettingsItem) {
  // Each row remembers its own state, starting at -1, which matches no index. After the first
  // click the row holds its own index and stays selected, since nothing sets it back.
  val (selectedOption, onOptionSelected) = remember { mutableStateOf(-1) }
  // Titles are read from string resources through the current context. The when must cover every
  // entry for this expression to compile.
  val itemTitle = when (item) {
    SettingsItem.CONNECTION_MODE -> LocalContext.current.resources.getString(R.string.settings_connection_mode)
    SettingsItem.SCANNER_NAME -> LocalContext.current.resources.getString(R.string.settings_scanner_name)
    SettingsItem.SCAN_MODE -> LocalContext.current.resources.getString(R.string.settings_scan_mode)
    SettingsItem.INTEGRATION_MODE -> LocalContext.current.resources.getString(R.string.settings_integration_mode)
  }
  val openDialog = remember { mutableStateOf(false) }

  // The dialog is part of the composition only while the flag is true, so closing it means
  // clearing the flag.
  if (openDialog.value) {
    ShowDialog(openDialog, itemTitle)
  }
  Column(
      Modifier
          .fillMaxWidth()
          .selectable(
              selected = (selectedOption == index),
              onClick = {
                onOptionSelected(index)
                Log.e("Settings", "$itemTitle onClick")
                openDialog.value = true
              }
          ),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
  ) {
    Box(
        Modifier.padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
      Column(
          Modifier,
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start
      ) {
        Text(
            text = itemTitle,
            style = TextStyle(fontSize = 16.sp)
        )
        Text(
            text = "test",
            color = Color.Gray,
            style = TextStyle(fontSize = 14.sp)
        )
      }
    }
  }
}

@Composable
fun ShowDialog(openDialog: MutableState<Boolean>, itemTitle: String) {
  // Tapping outside and pressing Close both clear the shared flag. The confirm slot is empty, so
  // only the Close button appears.
  AlertDialog(
      onDismissRequest = { openDialog.value = false },
      confirmButton = {
      },
      dismissButton = {
        Button(onClick = { openDialog.value = false }) {
          Text("Close")
        }
      },
      title = {
        Text(itemTitle)
      },
      text = {
        Text("test..")
      }
  )
}
