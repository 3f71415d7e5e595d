/*
 * Parses both bounds with the pattern yyyy-MM-dd HH:mm:ss in the default time zone and reports
 * whether the current moment lies between them. A string that does not match the pattern makes
 * parse throw.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 *  判断当前时间是否在开始结束时间之间
 * @param startTime 开始的字符串时间 yyyy-MM-dd HH:mm:ss
 * @param endTime 结束的字符串时间 yyyy-MM-dd HH:mm:ss
 */
fun isWithinTimeRange(startTime: String, endTime: String): Boolean {
  val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

  val startDate = simpleDateFormat.parse(startTime)
  val endDate = simpleDateFormat.parse(endTime)
  val nowTime = Date()

  // An exact millisecond match with either bound counts as inside, since the strict comparison
  // below would reject it.
  if (nowTime.time == startDate.time || nowTime.time == endDate.time) {
    return true
  }
  val date = Calendar.getInstance()
  date.time = nowTime
  val begin = Calendar.getInstance()
  begin.time = startDate
  val end = Calendar.getInstance()
  end.time = endDate
  // If the end precedes the start, this is always false.
  return date.after(begin) && date.before(end)
}
