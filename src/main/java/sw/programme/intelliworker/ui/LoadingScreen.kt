/*
 * Shows a full-screen update progress view fed by BleViewModel. It animates a ring and a counting
 * number, then swaps to a completion check mark. Progress arrives as a fractional string such as
 * "0.42", which is turned into a ring fraction and a whole percent. Reaching 100 starts a delayed
 * chain: show the completed view, delete downloaded files the view model reports as not written,
 * set a "writeSetting" result on the previous screen, pop back, and broadcast a zero percentage. A
 * quit flag from the view model takes the same exit path without the completed view.
 */
package sw.programme.intelliworker.ui

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.util.Log
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import java.io.File
import sw.programme.intelliworker.R
import sw.programme.intelliworker.viewmodel.BleViewModel
import sw.programme.intelliworker.util.Actions

/**
 * Paints a solid full-screen background and centres the animated progress content, passing the
 * NavHostController down so that content can navigate back on its own.
 */
@Composable
fun LoadingScreen(navController: NavHostController){
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF3A1BF5)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressAnimated(navController = navController)
    }
}

/**
 * Broadcasts the string "0.0" under a fixed action and extra key, so receivers of that action see
 * the percentage cleared; both exit paths call it after popping back.
 */
private fun broadcastClearPercentage(context: Context) {
    Log.i("BleGattService", "broadcastPercentage")
    val intent = Intent(Actions.UPDATE_PERCENTAGE)
    intent.putExtra(Actions.MSG_DATA, "0.0")
    context.sendBroadcast(intent)
}
@Composable
private fun CircularProgressAnimated(navController: NavHostController) {
    // The ViewModel comes from Koin; until the LiveData emits, the percentage reads as "0" and the
    // quit flag as false.
    val viewModel: BleViewModel = koinViewModel()
    val percentage = viewModel.updatePercentage.observeAsState("0")
    val quitUpdate = viewModel.quitUpdate.observeAsState(false)
    // Holds the fraction passed to the ring, normally 0 to 1, while useProgressInt holds the whole
    // percent shown as text.
    var useProgress by remember {
        mutableStateOf(0.0f)
    }
    var useProgressInt by remember {
        mutableStateOf(0)
    }
    // complete removes the progress column from composition entirely, while goneAnimation drives
    // the fade between the progress view and the completed view.
    var complete by remember { mutableStateOf(false)}
    var goneAnimation by remember { mutableStateOf(false)}
    val context = LocalContext.current
    Log.i("LoadingScreen", "complete = $complete")
    Log.i("LoadingScreen", "progress = ${percentage.value}")
    Log.i("LoadingScreen", "percentage = $useProgress")
    // Re-runs for every new percentage string; toFloat throws if the string is not numeric.
    // Example: "0.42" gives 0.42 and 42; "0.999" gives 99 because toInt truncates, so only a value
    // scaling to exactly 100 starts completion.
    LaunchedEffect(percentage.value) {
        useProgress = percentage.value.toFloat()
        useProgressInt = (useProgress * 100).toInt()
        Log.i("LoadingScreen", "LaunchedEffect(progress.value) percentageInt = $useProgressInt")
        if(useProgressInt == 100) {
            // The child coroutine lives in this effect's scope, so a new percentage arriving
            // during the one-second delay cancels it. Completion therefore happens only if 100
            // holds for a full second.
            launch {
                delay(1000)
                complete = true
                goneAnimation = true
                // Remove downloaded update files that were not written to the device
                val downloadPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
                val settingFilePath = downloadPath + File.separator + "settings.WR30"
                val firmwareFilePath = downloadPath + File.separator + "firmware.shx"
                val settingFile = File(settingFilePath)
                val firmwareFile = File(firmwareFilePath)
                if(settingFile.exists()){
                    // Deletes only when the flag is explicitly false; a null value leaves the file
                    // in place.
                    if(viewModel.isWriteSetting.value == false){
                        viewModel.deleteUpdatedFile(file = settingFile)
                    }
                }
                if(firmwareFile.exists()){
                    if(viewModel.isWriteFirmware.value == false){
                        viewModel.deleteUpdatedFile(file = firmwareFile)
                    }
                }
            }
        }
    }
    // After a short pause, the result is written before popBackStack, because
    // previousBackStackEntry must still point at the screen that should receive "writeSetting".
    LaunchedEffect(complete){
        if(complete){
            launch {
                delay(800)
                navController.previousBackStackEntry?.savedStateHandle?.set("writeSetting", "finish")
                navController.popBackStack()
                broadcastClearPercentage(context)
                delay(1500)
                // Resetting complete re-keys this effect, and the false branch does nothing, so
                // the chain runs once per completion.
                complete = false
                Log.i("LoadingScreen", "LaunchedEffect(complete) complete")
            }
        }
    }
    // Mirrors the completion exit for a quit request, but goneAnimation stays false, so the
    // completed view is never shown.
    LaunchedEffect(quitUpdate.value){
        if(quitUpdate.value){
            launch {
                delay(800)
                Log.i("LoadingScreen", "LaunchedEffect(quitUpdate)")
                navController.previousBackStackEntry?.savedStateHandle?.set("writeSetting", "finish")
                navController.popBackStack()
                broadcastClearPercentage(context)
                delay(1500)
                complete = false
            }
        }
    }
    // Smooths the ring between percentage steps over 100 ms instead of jumping.
    val animateProgress by animateFloatAsState(
        targetValue = useProgress,
        animationSpec = tween(
            durationMillis = 100,
            easing = FastOutSlowInEasing,
        )
    )
    // The completed view fades in over 800 ms once goneAnimation is set.
    AnimatedVisibility(
        visible = goneAnimation,
        enter = fadeIn(animationSpec = tween(800)),
    ) {
        CompleteView()
    }
    // The progress subtree is composed only while complete is false; within that, goneAnimation
    // fades it out over 800 ms.
    if(!complete) {
        AnimatedVisibility(
            visible = !goneAnimation,
            exit = fadeOut(animationSpec = tween(800)),
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Box(
                        modifier = Modifier.size(250.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Uses the animated fraction, so the ring's 0 to 1 range matches
                        // useProgress rather than the whole percent.
                        CircularProgressIndicator(
                            progress = animateProgress,
                            modifier = Modifier
                                .size(180.dp)
                                .align(Alignment.Center),
                            color = Color.White,
                            strokeWidth = 12.dp,
                            backgroundColor = Color.White.copy(alpha = 0.3f)
                        )

                        Row(
                            modifier = Modifier.align(Alignment.Center),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Each new whole percent slides in from below while the old one slides
                            // out upward, giving a rolling counter.
                            AnimatedContent(
                                targetState = useProgressInt,
                                transitionSpec = {
                                    slideInVertically { it } togetherWith slideOutVertically { -it }
                                }
                            ) { targetCount ->
                                Text(text = "$targetCount", color = Color.White, fontSize = 45.sp)
                            }
                            Text(text = "%", color = Color.White, fontSize = 30.sp)
                        }
                    }
                }
                Spacer(modifier = Modifier.height(40.dp))
                Text(
                    text = "Update in Process...",
                    color = Color.White,
                    fontSize = 24.sp
                )
            }
        }
    }
}

/**
 * Draws a green ring with the same 180 dp size inside a 250 dp box as the progress ring, so the
 * check mark appears where the ring was.
 */
@Composable
fun CompleteView(){
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(modifier = Modifier.size(250.dp), contentAlignment = Alignment.TopStart){
            Box(modifier = Modifier
                .border(6.dp, Color(0xFF00E38C), CircleShape)
                .size(180.dp)
                .align(Alignment.Center), contentAlignment = Alignment.TopStart){
                // The check drawable is tinted to the ring colour and has an empty content
                // description.
                Image(
                    modifier = Modifier
                        .size(100.dp)
                        .align(Alignment.Center),
                    painter = painterResource(id = R.drawable.ic_baseline_check_24),
                    contentDescription = "",
                    colorFilter = ColorFilter.tint(Color(0xFF00E38C))
                )
            }
        }
        Spacer(modifier = Modifier.height(40.dp))
        Text(
            text = "Completed!",
            color = Color(0xFF00E38C),
            fontSize = 24.sp
        )
    }
}

/**
 * Draws a full-screen Surface at 70 percent opacity with no content, serving as a translucent
 * overlay.
 */
@Composable
fun ShowProgressBar() {
    Surface(modifier = Modifier
        .fillMaxSize()
        .alpha(0.7f)) {
    }
}
