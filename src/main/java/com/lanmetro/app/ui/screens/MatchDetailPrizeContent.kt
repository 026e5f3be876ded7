/*
 * Renders a prize details card body: a bold heading, a short gap, then one text line per list
 * entry in list order, inside its own padded Column, as a composable ColumnScope lambda.
 */
package com.lanmetro.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Card content listing the prize details line by line.
internal class MatchDetailPrizeContent(
    private val prizeDetailLines: List<String>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(
                "Prize Details",
                fontWeight = FontWeight.Bold,
                fontSize = 15.sp,
            )
            Spacer(Modifier.height(8.dp))
            // An empty list leaves only the heading and gap; each line has 3dp above and below, so
            // neighbouring lines sit 6dp apart.
            prizeDetailLines.forEach { line ->
                Text(
                    line,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(vertical = 3.dp),
                    lineHeight = 18.sp,
                )
            }
        }
    }
}
