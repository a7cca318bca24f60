package com.talririx.org.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import com.talririx.org.data.api.dto.TextEntityDto

/** Draws [text] with its [entities]: styles for formatting spans, tappable links in [linkColor]. */
@Composable
fun RichMessageText(
    text: String,
    entities: List<TextEntityDto>?,
    linkColor: Color,
    style: TextStyle,
) {
    val annotated = buildAnnotatedString {
        append(text)
        entities.orEmpty().forEach { e ->
            val start = e.offset.coerceIn(0, text.length)
            val end = (e.offset + e.length).coerceIn(start, text.length)
            val span = when (e.type) {
                "bold" -> SpanStyle(fontWeight = FontWeight.Bold)
                "italic" -> SpanStyle(fontStyle = FontStyle.Italic)
                "underline" -> SpanStyle(textDecoration = TextDecoration.Underline)
                "strikethrough" -> SpanStyle(textDecoration = TextDecoration.LineThrough)
                "code", "pre" -> SpanStyle(fontFamily = FontFamily.Monospace)
                else -> null
            }
            if (span != null) addStyle(span, start, end)
            val url = if (e.type == "text_link") e.url else if (e.type == "url") text.substring(start, end) else null
            if (url != null) {
                addLink(LinkAnnotation.Url(url, TextLinkStyles(SpanStyle(color = linkColor))), start, end)
            }
        }
    }
    Text(annotated, style = style)
}
