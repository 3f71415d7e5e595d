/*
 * Supplies Gson with the ChangeCancelInfo type for reading the stored cancel record.
 */
package app.zalrivia

import com.google.gson.reflect.TypeToken

class CancelInfoTypeToken : TypeToken<ChangeCancelInfo>()
