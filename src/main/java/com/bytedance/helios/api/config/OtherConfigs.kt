package com.bytedance.helios.api.config

import androidx.annotation.Keep

/* Settings sections that the hosts parse and hand on; the SDK reads none of their fields. */

@Keep
class AnchorInfoModel

@Keep
class CrpConfig

@Keep
class BinderConfig

@Keep
class ApiStatisticsConfig

@Keep
class CustomAnchorConfig
