package qsbk.app.live.utils

import java.text.DecimalFormat
import kotlin.math.ceil

/**
 * 格式化道具有效期
 *
 *  @return  0 永久，其他 X 天
 */
fun Long.extFormatValidDay(): String {
    // Seconds are rounded up to whole days, e.g. 90000 / 86400 ≈ 1.04 → "2天".
    return if (this == 0L) {
        "永久"
    } else {
        "${DecimalFormat("0").format(ceil(this / 86400.0))}天"
    }
}

/**
 * 格式化过期天数
 *
 * @return  -1 无过期 0 今天过期 其他 X 天后过期
 */
fun Int.extFormatExpireDay(): String {
    return when (this) {
        -1 -> ""
        0 -> "今天过期"
        else -> "${this}天后过期"
    }
}
