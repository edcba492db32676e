/*
 * Builds the scanner screen: it observes a Koin-provided BleViewModel's LiveData (scan timer,
 * record time, connection, counting flag, read count and the activity record list) and turns each
 * into Compose state. It then draws a scrollable column of three cards: elapsed time with a
 * start/stop button, the read count in a gradient circle, and a list of recent activity records.
 * Connection loss and the lifecycle owner being destroyed both clear the shared record list in
 * place, and losing the connection also stops the count. The button hands the current snapshot of
 * these states to onScanClick.
 */
package sw.programme.intelliworker.ui

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.androidx.compose.getViewModel
import sw.programme.intelliworker.R
import sw.programme.intelliworker.ui.item.CardsItem
import sw.programme.intelliworker.util.ActivityRecord
import sw.programme.intelliworker.viewmodel.BleViewModel

@Composable
fun ScannerActivityScreen(paddingValues: PaddingValues) {

    val scrollState = rememberScrollState()
    // getViewModel resolves the view model through Koin, so this screen shares whatever instance
    // Koin scopes to the current owner rather than creating its own.
    val viewModel:BleViewModel =
        getViewModel()
    val scope = rememberCoroutineScope()
    // The initial strings are shown until the LiveData emits, so the screen never renders an empty
    // timer or record time.
    val scanTimeroutput by viewModel.getScanTimer.observeAsState(initial = "00:00:00")

    val recordTimeoutput by viewModel.getRecordTime.observeAsState(initial = "0s")
    // No initial value is given, so this is null until the LiveData holds a value, and the effect
    // below treats null the same as false.
    val isConnected by viewModel.isConnected.observeAsState()
    val context = LocalContext.current
    val isCounting by viewModel.isCounting.observeAsState()
    val readCounts by viewModel.readCounts.observeAsState(initial = 0)
    // Left as a State rather than unwrapped with by, so the same State object reaches onScanClick
    // and activityRecordItems, and clear() empties the list they both see.
    val activityRecordList = viewModel.getActivityRecordList.observeAsState(initial = mutableStateListOf())



    // Keyed on isConnected, the effect runs on first composition and again each time the
    // connection value changes; if no value has arrived yet, the first run already clears the list
    // and shows the toast.
    LaunchedEffect(key1 = isConnected) {
        // Without a connected device, drop the records and stop a running count
        if (isConnected == null || isConnected == false) {
            activityRecordList.value.clear()
            viewModel.isCounting(false)
            // isCounting is the value from the composition in which the effect started, so the
            // timer is stopped and reset only if a count was running at that moment.
            if (isCounting == true){
                viewModel.scanTimer(false)
                viewModel.isCounting(false)
                // The reset runs in a coroutine from the composition scope, which stays active
                // after this effect block returns.
                scope.launch { resetScanTimer(viewModel) }
            }
            Toast.makeText(context,"Please connect device first, thanks",Toast.LENGTH_SHORT).show()
        }
    }

    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                activityRecordList.value.clear() // clear list when the lifecycle owner is destroyed
            }
            else -> {
                // Every lifecycle event other than ON_DESTROY only logs a copy of the current
                // records; toList() prints a snapshot instead of the live list.
                Log.i(
                    "ScannerActivityScreen",
                    "OnLifecycleEvent activityRecordList: ${activityRecordList.value.toList()}"
                )
            }
        }

    }
    Box ( Modifier.fillMaxSize()
    ){

    // The whole screen scrolls as one column, which is why the list further down needs a fixed
    // height.
    Column(Modifier.fillMaxSize()
        .verticalScroll(scrollState)
        .background(
            Color(0xFFF8F8F8)
        )) {
        Card(
            Modifier.padding(start = 24.dp, top = 15.dp, end = 24.dp),
            shape = RoundedCornerShape(5.dp),
            contentColor = Color.Black
        ) {
            Column(
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "Activity",
                        Modifier.padding(15.dp)
                    )
                    // The weighted spacer takes the leftover width, keeping the title pinned to
                    // the start of the row.
                    Spacer(Modifier.weight(1f, true))
                }
                Column(
                    modifier = Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(verticalAlignment = Alignment.Top) {
                        Image(
                            painter = painterResource(id = R.drawable.timer),
                            contentDescription = "timerIcon"
                        )
                        Column(
                            Modifier.padding(start = 10.dp)
                        ) {
                            Text(text = "Total Time", color = Color(0xFF848484), style = TextStyle(fontSize = 12.sp))
                            Text(
                                scanTimeroutput,
                                fontWeight = FontWeight.Bold,
                                style = TextStyle(fontSize = 24.sp)
                            )
                        }
                    }
                    // The lambda is rebuilt on each recomposition, so a click passes the latest
                    // observed connection, counting, record time and read count values.
                    Button(
                        onClick = {
                            onScanClick(context, viewModel, scope, isConnected, isCounting, recordTimeoutput, readCounts, activityRecordList)
                        },
                        modifier = Modifier
                            .padding(15.dp)
                            .align(alignment = Alignment.CenterHorizontally)
                            .height(
                                40.dp
                            )
                            .width(200.dp),
                        shape = RoundedCornerShape(30.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFFFF8558))
                    ) {
                        // The label follows isCounting, so it switches when the view model reports
                        // a change in counting state.
                        ScanButtonLabel(isCounting = isCounting)
                    }
                }
            }
        }
        Card(
            Modifier.padding(start = 24.dp, top = 15.dp, end = 24.dp),
            shape = RoundedCornerShape(5.dp),
            contentColor = Color.Black
        ) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "Scan Performance",
                        Modifier.padding(15.dp)
                    )
                    Spacer(Modifier.weight(1f, true))
                }
                Box(
                    Modifier
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    Color(0xFF00E38C),
                                    Color(0xFF00BE75)
                                )
                            ), shape = CircleShape
                        )
                        .size(100.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(verticalArrangement = Arrangement.Center,horizontalAlignment= Alignment.CenterHorizontally) {
                        // readCounts starts at 0 from observeAsState, so the circle shows 0 before
                        // the first emission.
                        Text(
                            text = "$readCounts",
                            color = Color.White,
                            textAlign = TextAlign.Center,
                        )
                        Text(
                            text = "Scans",
                            color = Color.White,
                            fontSize = 16.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
                Spacer(Modifier.height(15.dp))
            }
        }
        CardsItem(title = "Last Activity") {
            // The box gives the record area a fixed 250dp slot inside the scrolling column.
            Box(modifier = Modifier
                .height(250.dp)
                .fillMaxWidth()
            ) {
                // A LazyColumn inside a verticalScroll parent must have a bounded height,
                // otherwise Compose throws on infinite height constraints; the 240dp height
                // provides that bound.
                LazyColumn(  Modifier
                    .height(240.dp)
                    .fillMaxWidth()
                ){
                        activityRecordItems(activityRecordList)

                }
            }
        }

        // Adds the enclosing layout's bottom padding plus 15dp, so the last card can scroll clear
        // of whatever occupies the bottom inset.
        Spacer(Modifier.height(paddingValues.calculateBottomPadding()+15.dp))
    }
    }
}

/**
 * Start resets the device's count and starts the timer; Stop stops it and adds a record of the
 * time, today's date and the count, newest first. Without a connection only the toast shows.
 */
internal fun onScanClick(
    context: Context,
    viewModel: BleViewModel,
    scope: CoroutineScope,
    isConnected: Boolean?,
    isCounting: Boolean?,
    recordTime: String,
    readCounts: Int,
    activityRecordList: State<SnapshotStateList<ActivityRecord>>
) {
    if (isConnected != true) {
        Toast.makeText(context, "Please connect device first, thanks", Toast.LENGTH_SHORT).show()
    } else if (isCounting == true) {
        viewModel.isCounting(false)
        scope.launch { resetScanTimer(viewModel) }
        viewModel.setActivityRecordItem(ActivityRecord(recordTime, LocalDate.now().toString(), readCounts.toString()))
    } else {
        viewModel.resetCounts()
        viewModel.scanTimer(true)
        viewModel.isCounting(true)
    }
}

/** Stops the timer and puts it back to zero. */
internal fun resetScanTimer(viewModel: BleViewModel) {
    viewModel.scanTimer(false)
}

@Composable
internal fun ScanButtonLabel(isCounting: Boolean?) {
    Text(text = if (isCounting == true) "Stop" else "Start", color = Color.White)
}

/** One row a record: date, time and count. */
internal fun LazyListScope.activityRecordItems(activityRecordList: State<SnapshotStateList<ActivityRecord>>) {
    items(activityRecordList.value) { record ->
        Row(Modifier.padding(horizontal = 15.dp, vertical = 5.dp)) {
            Text(text = record.date, Modifier.weight(1f))
            Text(text = record.time, Modifier.weight(1f))
            Text(text = "${record.counts} scans")
        }
    }
}
