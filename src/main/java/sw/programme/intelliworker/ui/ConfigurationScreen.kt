/*
 * Builds a Compose configuration screen backed by a BleViewModel. It has an output-mode radio
 * group, a card for picking a settings file through the system document picker, and a button that
 * starts writing settings. A picked Uri goes from the launcher into result; an effect then reads
 * its display name with queryName, hands the Uri string to the view model and sets enabled, which
 * switches the card to show the name. The write button checks the connection LiveData and the
 * picked name's extension before launching writeSizeCheckAndNavigate. OutputChoiceView keeps its local
 * selection matched to the view model's stored option and saves every tap back to it.
 */
package sw.programme.intelliworker.ui

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.OutlinedButton
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Companion.CenterHorizontally
import androidx.compose.ui.Alignment.Companion.CenterVertically
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import kotlinx.coroutines.launch
import org.koin.androidx.compose.getViewModel
import sw.programme.intelliworker.R
import sw.programme.intelliworker.viewmodel.BleViewModel

/**
 * The caller supplies the view model and the sheet state, and the sheet state is only handed on to
 * resetResultAfterHide from the top-right icon button.
 */
@SuppressLint("CoroutineCreationDuringComposition")
@OptIn(ExperimentalMaterialApi::class)
@RequiresApi(Build.VERSION_CODES.Q)
@Composable
fun ConfigurationScreen(modalBottomSheetState: ModalBottomSheetState, navController: NavHostController, viewModel: BleViewModel) {
    val coroutineScope = rememberCoroutineScope()
    // Starts false, and the loading effect below resets it to false whenever loading ends or
    // becomes unknown; while it is true a progress overlay covers the screen.
    val showProgressBarState = remember { mutableStateOf(false) }
    val connectedState = viewModel.isConnected.observeAsState()
    Log.e("Configuration","connectedState = ${connectedState.value}")
    val loadingState = viewModel.isLoading.observeAsState()
    Log.e("Configuration","loadingState = ${loadingState.value}")

    // Null until the picker returns a document; the effect keyed on this value reacts to every new
    // Uri.
    var result = remember { mutableStateOf<Uri?>(null) }

    val context = LocalContext.current

    // Uses rememberSaveable, so it survives recreation together with fileName, while result uses
    // plain remember and starts over.
    val enabled = rememberSaveable { mutableStateOf(false) }

    // The "writeSetting" entry comes from the current back stack entry's savedStateHandle and is
    // null when there is no entry; here it only serves as the key of the effect further down.
    val writeSettings = navController.currentBackStackEntry
        ?.savedStateHandle
        ?.getLiveData<String>("writeSetting")
        ?.observeAsState()

    var fileName = rememberSaveable { mutableStateOf("") }

    // OpenDocument hands back null when the user cancels, so result turns null and the effect's
    // null check skips all work.
    val launcher = rememberLauncherForActivityResult(contract =
    ActivityResultContracts.OpenDocument(),
        onResult = { result.value = it }
    )

    // Reading the back stack as state makes this screen recompose on navigation changes; the value
    // itself is only logged.
    val route = navController.currentBackStackEntryAsState().value
    Log.i("Configuration", "show route = $route")


    // The order matters: the name is read before enabled turns true, so when the card switches
    // layouts it already has text. For example, picking "x.WR30" sets fileName to "x.WR30", saves
    // the Uri string, then shows the name.
    LaunchedEffect(result.value) {
        if (result.value != null) {
            fileName.value = queryName(context.contentResolver, result.value!!)
            Log.i("writeSettings","result.value = ${result.value}")
            Log.i("writeSettings","result.value fileName = $fileName")
            viewModel.saveFileUri("${result.value}")
            enabled.value = true
        }
    }

    // The LiveData value is a nullable Boolean, and the true branch deliberately does nothing;
    // both false and null hide the overlay.
    LaunchedEffect(loadingState.value) {
        when(loadingState.value) {
            true -> {

            }
            false -> {
                showProgressBarState.value = false
                Log.i("HomeScreen","pairingState showProgressBarState.value : ${showProgressBarState.value}")
            }
            else -> {
                showProgressBarState.value = false
                Log.i("HomeScreen","pairingState else showProgressBarState.value : ${showProgressBarState.value}")
            }
        }
    }

    // Runs again each time the saved "writeSetting" value changes and only logs the route at that
    // moment.
    LaunchedEffect(writeSettings?.value) {
        val currRoute = navController.currentBackStackEntry?.destination?.route
        Log.i("ConfigurationScreen", "currentRoute : $currRoute")
    }


    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().background(Color.White)) {
            Row() {
                Spacer(Modifier.weight(1f))
                IconButton(
                    onClick = {
                        coroutineScope.launch {
                            // Receives the same result and enabled holders that drive the file
                            // card.
                            resetResultAfterHide(modalBottomSheetState, result, enabled)
                        }
                    }) {
                    ComposableSingletonsFirmwareUpdateScreen.closeIcon()
                }
            }

            Text("Configuration", modifier = Modifier.padding(start = 30.dp), color = Color(0xFF3A1BF5), fontSize = 24.sp)
            OutputDialogView()

            Card(Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, top = 15.dp, end = 24.dp),
                shape = RoundedCornerShape(5.dp),
                contentColor = Color.Black) {
                Column() {
                    Text("Write Settings", modifier = Modifier.padding(15.dp), fontWeight = FontWeight.Bold)
                    Row(Modifier.align(CenterHorizontally)) {
                        // Once a file is chosen, the 150 dp name appears and the picker button
                        // shrinks from 260 dp to 100 dp to fit beside it.
                        if (enabled.value) {
                            Text(text = fileName.value, modifier = Modifier
                                .align(CenterVertically)
                                .padding(end = 15.dp)
                                .width(150.dp),
                                color = Color.Black,
                                fontSize = 16.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1)
                        }

                        // LaunchPickerAction is built during composition and the instance itself is
                        // used as the click handler.
                        OutlinedButton(
                            onClick = LaunchPickerAction(coroutineScope, launcher),
                            modifier = Modifier
                                .padding(top = 15.dp, bottom = 15.dp)
                                .height(36.dp)
                                .width(if (enabled.value) 100.dp else 260.dp),
                            shape = RoundedCornerShape(18.dp),
                            border = BorderStroke(1.dp, Color.Black),
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = Color.White)) {
                            ComposableSingletonsFirmwareUpdateScreen.selectFileLabel(this)
                        }
                    }

                }
            }

            Spacer(Modifier.weight(1f))

            // The extension is taken from the display name, not the Uri. "a b.WR30" gives "WR30",
            // while a name with no dot gives an empty string and fails the check below.
            Button(onClick = {
                var extension = fileName.value.substringAfterLast('.', "")
                Log.i("Configuration", "extension = $extension")
                if (connectedState.value == true) {
                    // The check is a case-sensitive contains, so "wr30" is rejected and "WR30X" is
                    // accepted.
                    if (extension.contains("WR30")) {
                        Log.i("Configuration", "extension contain ")
                        coroutineScope.launch {
                            writeSizeCheckAndNavigate(viewModel, navController)
                        }
                    } else {
                        Toast.makeText(context, "Please select correct settings file, thanks", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(context, "Please connect device first, thanks", Toast.LENGTH_SHORT).show()
                }

            },
                modifier = Modifier
                    .padding(start = 34.dp, end= 34.dp, bottom = 50.dp)
                    .align(CenterHorizontally)
                    .height(40.dp)
                    .width(320.dp),
                shape = RoundedCornerShape(30.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0xFF3A1BF5))) {
                ComposableSingletonsFirmwareUpdateScreen.updateLabel(this)
            }
        }

        // Placed after the Column inside the Box, so the overlay is drawn on top of the whole
        // screen.
        if (showProgressBarState.value) {
            ShowProgressBar()
        }
    }
}

/**
 * Runs a query with no projection, finds the DISPLAY_NAME column, moves to the first row and reads
 * that string, closing the cursor after a successful read.
 */
fun queryName(resolver: ContentResolver, uri: Uri): String {
    val returnCursor: Cursor = resolver.query(uri, null, null, null, null)!!
    val nameIndex: Int = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
    returnCursor.moveToFirst()
    val name: String = returnCursor.getString(nameIndex)
    returnCursor.close()
    return name
}

@Composable
fun OutputDialogView() {
    // Resolved from Koin here rather than passed in from ConfigurationScreen.
    val viewModel: BleViewModel = getViewModel()

    val property: String = viewModel.getSystemProperty("ro.product.brand")
    Log.i("BleGattService", "property = $property")
    // A brand match on the system property gives three choices, and any other brand gives two; the
    // intent option comes first in both lists.
    val radioOptions = if(property == "CipherLab") {
        listOf(
            stringResource(id = R.string.output_intent),
            stringResource(id = R.string.output_inputmethod),
            stringResource(id = R.string.output_key_event))
    } else {
        listOf(
            stringResource(id = R.string.output_intent),
            stringResource(id = R.string.output_software_keyboard))
    }

    Log.i("OutputDialogView","radioOptions: $radioOptions")

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 24.dp, top = 15.dp, end = 24.dp),
        shape = RoundedCornerShape(5.dp),
        contentColor = Color.Black
    ) {
        Column() {
            Text("Output Settings", fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 15.dp, top = 15.dp))
            OutputChoiceView(radioOptions)
        }
    }
}

@Composable
fun OutputChoiceView(radioOptions: List<String>) {
    val viewModel: BleViewModel = getViewModel()
    // Starts as an empty string, which matches no option, so nothing is selected until the flow
    // emits the stored value.
    val savedOption = viewModel.outputOption.collectAsState("")
    Log.i("OutputChoiceView","savedOption text: ${savedOption.value}")
    // remember captures only the first value seen, so later emissions reach the selection only
    // through the effect below.
    val (selectedOption, onOptionSelected) = remember { mutableStateOf(savedOption.value) }

    // Keep the selection in sync with the stored option once it is loaded
    LaunchedEffect(savedOption.value) {
        // A tap and a later emission both write this holder, so the last one wins; a tap also
        // saves the option, which makes the stored value agree with it.
        onOptionSelected(savedOption.value)

    }

    Column(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 9.dp)) {

        radioOptions.forEach { text ->
            Log.i("BleGattService","radioOptions.forEach text: $text")
            // The row and the radio button share the same click logic, so a tap anywhere on the
            // row selects and saves that label.
            Row(
                Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = (text == selectedOption),
                        onClick = {
                            onOptionSelected(text)
                            viewModel.saveOutputOption(text)
                            Log.i("BleGattService","Row selected text: $text")
                        }
                    )
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 28 dp size includes the 15 dp start padding, which leaves the circle itself
                // smaller than the default touch target.
                RadioButton(
                    selected = (text == selectedOption),
                    onClick = {
                        onOptionSelected(text)
                        viewModel.saveOutputOption(text)
                        Log.i("BleGattService", "Radio selected text: $text")
                    },
                    modifier = Modifier
                        .size(28.dp)
                        .padding(start = 15.dp),
                    colors = RadioButtonDefaults.colors(
                        selectedColor = Color(0xFF3A1BF5)
                    )
                )

                Text(
                    text = text,
                    modifier = Modifier
                        .padding(start = 15.dp)
                )
            }
        }
    }
}
