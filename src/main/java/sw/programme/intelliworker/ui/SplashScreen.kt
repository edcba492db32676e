/*
 * Draws a full-screen splash with a blue vertical gradient and an icon centred above the app name,
 * then navigates away after a fixed pause. SplashScreen handles the timing and navigation through
 * the NavController it is given. SplashIcon loads the image from resources and paints it at a
 * fixed size. The navigation expects the graph to have routes named "Home" and "Splash".
 */
package sw.programme.intelliworker.ui

import android.annotation.SuppressLint
import android.util.Log
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import kotlinx.coroutines.delay
import sw.programme.intelliworker.R

@SuppressLint("RestrictedApi")
@Composable
fun SplashScreen (navController: NavController){
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(brush = Brush.verticalGradient(listOf(
                Color(0xFF3A1BF5), Color(0xFF0090FF)))),
        contentAlignment = Alignment.Center)
    {
        // Show the splash for a second, then go to Home and drop Splash from the back stack
        LaunchedEffect(true) {
            // The key is a constant, so this coroutine starts once when the splash enters
            // composition and is not restarted by recomposition.
            Log.i("SplashScreen","LaunchedEffect delay start")
            // If the splash leaves composition before the 1000 ms are up, the effect's coroutine
            // is cancelled here and navigate is never reached.
            delay(1000)
            Log.i("SplashScreen","LaunchedEffect delay end")
            navController.navigate(Screens.Home)
            {
                // Because inclusive is true, Splash itself is removed, so pressing back on Home
                // leaves the graph instead of reshowing the splash.
                popUpTo(Screens.Splash) {inclusive = true}
            }
        }
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SplashIcon()
            Text(
                text = "IntelliWorker",
                color = Color.White,
                fontSize = 36.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

@SuppressLint("RestrictedApi")
@Composable
fun SplashIcon() {
    val iconSize = 100.dp
    val context = LocalContext.current
    // The !! throws if the drawable cannot be resolved, so the icon never renders blank.
    val drawable = AppCompatResources.getDrawable(context, R.drawable.splashimage)!!

    // required sizes force 100 dp square even if the parent's constraints are smaller or larger.
    Box(
        modifier = Modifier.requiredWidth(iconSize).requiredHeight(iconSize),
        contentAlignment = Alignment.TopStart
    ) {
        // rememberDrawablePainter keeps one painter across recompositions for the same drawable.
        Image(painter = rememberDrawablePainter(drawable),
            contentDescription = "")
    }
}
