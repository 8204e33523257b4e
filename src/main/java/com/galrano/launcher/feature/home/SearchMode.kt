package com.galrano.launcher.feature.home

/**
 * 桌面状态分为 HOME（默认桌面）→ SUGGESTIONS（输入联想）→ ANSWER（答案模式）/
 * NO_RESULT（未识别）。
 */
enum class SearchMode { HOME, SUGGESTIONS, ANSWER, NO_RESULT }
