package com.galrano.launcher.feature.polariswidgets.widgets

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/** Décode l'image `data:` en bitmap, en-dehors de la composition ; null si le décodage échoue. */
internal fun decodeThumb(dataUri: String): ImageBitmap? = runCatching {
    // Everything after "base64," is decoded; a string without that marker is decoded whole, and
    // invalid Base64 throws, which runCatching turns into null.
    val bytes = Base64.decode(dataUri.substringAfter("base64,"), Base64.DEFAULT)
    // BitmapFactory returns null for bytes it cannot read, so an unknown image format yields null
    // without throwing.
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
}.getOrNull()
