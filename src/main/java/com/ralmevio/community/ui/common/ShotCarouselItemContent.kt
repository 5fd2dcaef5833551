/*
 * Shows screenshot URLs as a horizontal lazy row of cropped, rounded 140dp-wide images that fill
 * the row's height. Each URL is resolved through ApiClient.absUrl, and a tap reports the image's
 * zero-based position to onClick.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.ralmevio.community.data.ApiClient

@Composable
public fun ShotCarousel(
  shots: List<String>,
  onClick: (Int) -> Unit,
) {
  // Labels are one-based, so index 0 reads 截图1. An empty shots list renders an empty row.
  LazyRow { itemsIndexed(shots) { index, url ->
    AsyncImage(model = ApiClient.absUrl(url), contentDescription = "截图${index + 1}", contentScale =
        ContentScale.Crop, modifier = Modifier.width(140.dp).fillMaxHeight().clip(RoundedCornerShape(12.dp)).background(DetailDS.BgGray).clickable {
        onClick(index) }) } }
}
