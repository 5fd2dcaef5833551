/*
 * Renders similar apps as a horizontal lazy row of fixed 110 by 140dp rounded cards. Each card
 * stacks the app icon (resolved through ApiClient.absUrl), a one-line name and a download count.
 * Tapping a card reports the app's id to onClick rather than its position in the list.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.SimilarApp

@Composable
public fun SimilarRow(apps: List<SimilarApp>, onClick: (Int) -> Unit) {
    // Because the cards have a fixed size, a long name is cut to one line with an ellipsis, and
    // the count is limited to one line. An empty apps list yields an empty row.
    LazyRow { itemsIndexed(apps) {
            // The index is ignored because clicks identify apps by id. The clickable comes before
            // the padding, so the whole card, including its 10dp inset, takes taps. The icon's
            // wpCardBg() background shows wherever the image has not drawn.
            _, app ->
        Column(modifier = Modifier.width(110.dp).height(140.dp).clip(RoundedCornerShape(12.dp)).background(DetailDS.BgGray).clickable { onClick(app.id) }.padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally) { AsyncImage(model = ApiClient.absUrl(app.icon), contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.size(56.dp).clip(RoundedCornerShape(14.dp)).background(wpCardBg())); Spacer(modifier = Modifier.height(8.dp)); Text(text = app.name, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = DetailDS.TextMain, maxLines = 1, overflow = TextOverflow.Ellipsis); Spacer(modifier = Modifier.height(2.dp)); Text(text = "${app.downloadCount} 次下载", fontSize = 10.sp, color = DetailDS.TextSub, maxLines = 1) } } }
}
