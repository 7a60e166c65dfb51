/*
 * Combines several callback roles in one class, with behaviour picked by the variant number fixed
 * at construction. It logs profile-installer result and diagnostic codes and answers every Flutter
 * method call with null. It also delegates SQLite helper creation to the framework factory,
 * round-trips lists through Java serialization and Base64, and builds preference summaries. The
 * no-argument constructor fixes variant 23. The DartExecutor constructor fixes variant 16 and
 * registers this object on the flutter/deferredcomponent channel. Several interface methods are
 * empty.
 */
package app.profile

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.preference.Preference
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectOutputStream
import java.io.Serializable

class ProfileInstallerBridge(@JvmField val variant: Int) : A.DiagnosticsCallback, J1.a_2, M.e_2, MethodChannel.MethodCallHandler, SupportSQLiteOpenHelper.Factory, MenuPresenter.Callback {

    companion object {
        private const val TAG = "ProfileInstaller"
        /**
         * Codes matched in onResultReceived. Values without a constant, such as 9, are logged with
         * an empty message.
         */
        private const val RESULT_INSTALL_SUCCESS = 1
        private const val RESULT_ALREADY_INSTALLED = 2
        private const val RESULT_UNSUPPORTED_ART_VERSION = 3
        private const val RESULT_NOT_WRITABLE = 4
        private const val RESULT_DESIRED_FORMAT_UNSUPPORTED = 5
        private const val RESULT_BASELINE_PROFILE_NOT_FOUND = 6
        private const val RESULT_IO_EXCEPTION = 7
        private const val RESULT_PARSE_EXCEPTION = 8
        private const val RESULT_INSTALL_SKIP_FILE_SUCCESS = 10
        private const val RESULT_DELETE_SKIP_FILE_SUCCESS = 11

        @JvmField
        var sharedInstance: ProfileInstallerBridge? = null
        @JvmField
        var secondaryInstance: ProfileInstallerBridge? = null
    }

    /**
     * owner is discarded, and only variant is kept.
     */
    constructor(owner: Any?, variant: Int) : this(variant)

    constructor() : this(23) {
        m.e_2(0)
        m.g_2()
    }

    constructor(dartExecutor: DartExecutor) : this(16) {
        val handler = MethodChannel.MethodCallHandler(this::onMethodCall)
        // Uses the standard codec, so calls sent on flutter/deferredcomponent are routed to
        // onMethodCall.
        MethodChannel(dartExecutor, "flutter/deferredcomponent", StandardMethodCodec.INSTANCE).setMethodCallHandler(handler)
        FlutterInjector.instance()
        HashMap<Any?, Any?>()
    }

    private fun ignoreDiagnostic() {}

    private fun ignoreResult(code: Int, data: Serializable?) {}

    override fun onCloseMenu(menu: MenuBuilder?, allMenusAreClosing: Boolean) {}

    /**
     * Every variant replies null, so Dart calls complete without error but receive no value.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (variant) {
            15 -> result.success(null)
            else -> result.success(null)
        }
    }

    override fun c(first: Int, second: Int, third: Int, flag: Boolean) {}

    override fun onResultReceived(code: Int, data: Serializable?) {
        // Variant 11 drops every code silently.
        when (variant) {
            11 -> {
            }
            else -> {
                val message = when (code) {
                    RESULT_INSTALL_SUCCESS -> "RESULT_INSTALL_SUCCESS"
                    RESULT_ALREADY_INSTALLED -> "RESULT_ALREADY_INSTALLED"
                    RESULT_UNSUPPORTED_ART_VERSION -> "RESULT_UNSUPPORTED_ART_VERSION"
                    RESULT_NOT_WRITABLE -> "RESULT_NOT_WRITABLE"
                    RESULT_DESIRED_FORMAT_UNSUPPORTED -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                    RESULT_BASELINE_PROFILE_NOT_FOUND -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                    RESULT_IO_EXCEPTION -> "RESULT_IO_EXCEPTION"
                    RESULT_PARSE_EXCEPTION -> "RESULT_PARSE_EXCEPTION"
                    RESULT_INSTALL_SKIP_FILE_SUCCESS -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                    RESULT_DELETE_SKIP_FILE_SUCCESS -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                    else -> ""
                }
                // Failures carry their cause in the data argument
                if (code != RESULT_BASELINE_PROFILE_NOT_FOUND && code != RESULT_IO_EXCEPTION && code != RESULT_PARSE_EXCEPTION) {
                    Log.d(TAG, message)
                } else {
                    // Codes 6, 7 and 8 are logged as errors with data treated as a Throwable. Null
                    // data logs the message without a stack trace.
                    Log.e(TAG, message, data as Throwable?)
                }
            }
        }
    }

    override fun e(name: String): J1.b_2 {
        return L1.b_2.b
    }

    override fun onDiagnosticReceived() {
        // Variant 11 stays silent, and any other variant logs the compressed-profile diagnostic.
        when (variant) {
            11 -> {
            }
            else -> {
                Log.d(TAG, "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
            }
        }
    }

    override fun g(first: Int, second: Int, third: Int, fourth: Int) {}

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        // Builds a new framework factory on each call, and this object keeps no database state.
        return FrameworkSQLiteOpenHelperFactory().create(configuration)
    }

    /**
     * Flag 0 is Base64.DEFAULT. Variant 25 rethrows IO and class-lookup errors as RuntimeException
     * and returns the list as read, null included. Other variants keep only String elements, so a
     * list of "a", 1 and null becomes just "a".
     */
    fun decodeList(listString: String): List<*>? {
        when (variant) {
            25 -> {
                try {
                    return U0.N_2(ByteArrayInputStream(Base64.decode(listString, 0))).readObject() as List<*>?
                } catch (e: IOException) {
                    throw RuntimeException(e)
                } catch (e: ClassNotFoundException) {
                    throw RuntimeException(e)
                }
            }
            else -> {
                val bytes = Base64.decode(listString, 0)
                val decoded = U0.N_2(ByteArrayInputStream(bytes)).readObject()
                return (decoded as List<*>).filterIsInstance<String>()
            }
        }
    }

    @Throws(IOException::class)
    fun encodeList(list: List<*>?): String {
        when (variant) {
            25 -> {
                try {
                    val stream = ByteArrayOutputStream()
                    val objectStream = ObjectOutputStream(stream)
                    objectStream.writeObject(list)
                    objectStream.flush()
                    return Base64.encodeToString(stream.toByteArray(), 0)
                } catch (e: IOException) {
                    throw RuntimeException(e)
                }
            }
            else -> {
                val stream = ByteArrayOutputStream()
                val objectStream = ObjectOutputStream(stream)
                objectStream.writeObject(list!!)
                objectStream.flush()
                return Base64.encodeToString(stream.toByteArray(), 0)
            }
        }
    }

    /**
     * Variant 6 reads an EditTextPreference's text, and other variants read a ListPreference's
     * selected entry. A null or empty value shows the library's not_set string instead.
     */
    fun getSummary(preference: Preference): CharSequence? {
        when (variant) {
            6 -> {
                val typedPreference = preference as EditTextPreference
                return if (TextUtils.isEmpty(typedPreference.text)) typedPreference.context.getString(androidx.preference.R.string.not_set) else typedPreference.text
            }
            else -> {
                val typedPreference = preference as ListPreference
                return if (TextUtils.isEmpty(typedPreference.entry)) typedPreference.context.getString(androidx.preference.R.string.not_set) else typedPreference.entry
            }
        }
    }

    /**
     * Returning false reports that the submenu was not handled here.
     */
    override fun onOpenSubMenu(subMenu: MenuBuilder?): Boolean {
        return false
    }
}
