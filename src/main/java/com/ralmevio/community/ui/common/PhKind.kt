package com.ralmevio.community.ui.common

/** 占位图类型。 */
enum class PhKind { APP, RESOURCE, TOOL, CHANNEL, CATEGORY }
