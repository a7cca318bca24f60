package com.talririx.org.ui.profile

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.talririx.org.ui.theme.talririx

/** The app's name as a wordmark, in the accent colour. */
@Composable
fun TalririxWordmark() {
    Text("Talririx", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = MaterialTheme.talririx.accent)
}
