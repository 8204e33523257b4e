package com.galrano.launcher.feature.polariswidgets.host

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Spacer item of the widget gallery list. */
internal val gallerySpacerItem:  @Composable LazyItemScope.() -> Unit= { Spacer(Modifier.height(24.dp)) }
