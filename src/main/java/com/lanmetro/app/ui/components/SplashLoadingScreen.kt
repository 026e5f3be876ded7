/*
 * Shows a full-screen black splash with a centred image, and near the bottom a row of four white
 * dots above a tagline. One infinitely repeating float sweeps linearly from 0 to 4 every 1600 ms
 * and then restarts. Each dot turns its distance from that value into a proximity between 0 and 1,
 * which sets its scale and opacity, so a highlight seems to travel along the row and wrap back to
 * the first dot.
 */
package com.lanmetro.app.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanmetro.app.R
import kotlin.math.abs
import kotlin.math.min

/** Black splash screen with moving loading dots. */
@Composable
fun SplashLoadingScreen() {
    val transition = rememberInfiniteTransition(label = "splashLoading")
    // The target of 4 matches the dot count, so one sweep passes every dot index once per cycle.
    val dotCycle by transition.animateFloat(
        initialValue = 0f,
        targetValue = 4f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1_600, easing = LinearEasing),
        ),
        label = "dotCycle",
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
    ) {
        // The bottom padding comes after size, so it takes 48 dp from the 240 dp box and the image
        // fits within the upper 192 dp, sitting slightly above true centre.
        Image(
            painter = painterResource(R.drawable.apploading_image),
            contentDescription = "Winx7",
            modifier = Modifier
                .align(Alignment.Center)
                .size(240.dp)
                .padding(bottom = 48.dp),
            contentScale = ContentScale.Fit,
        )
        // The navigation bar inset is applied before the 72 dp gap, so the dots and text stay
        // clear of the system bar.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 72.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Distance is capped at 1.15, so only dots within 1.15 of the value light up. For
                // example, at 3.6, dot 0 gets min(3.6, 0.4) = 0.4 and proximity 0.65, dot 3 gets
                // 0.48, and dot 1 gets 0.
                repeat(4) { index ->
                    // Distance to the animated position, also checked one full cycle ahead so the highlight wraps around.
                    val proximity = (1f - (min(abs(dotCycle - index.toFloat()), abs(dotCycle - (index.toFloat() + 4f))).coerceAtMost(1.15f) / 1.15f)).coerceIn(0f, 1f)
                    Box(
                        modifier = Modifier
                            .size(10.dp)
                            .graphicsLayer {
                                // Scaling in the graphics layer changes only drawing, not layout,
                                // so the dots keep their 10 dp slots. Scale runs from 0.72 to
                                // 1.10, and at proximity 0.65 it is about 0.97.
                                scaleX = 0.72f + 0.38f * proximity
                                scaleY = 0.72f + 0.38f * proximity
                                // Opacity runs from 0.28 to 1.0, and proximity 0.65 gives about
                                // 0.75.
                                alpha = 0.28f + 0.72f * proximity
                            }
                            .clip(CircleShape)
                            .background(Color.White),
                    )
                }
            }
            Spacer(modifier = Modifier.height(14.dp))
            Text(
                text = "India's no.1 tournament app",
                color = Color.White.copy(alpha = 0.88f),
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.2.sp,
            )
        }
    }
}
