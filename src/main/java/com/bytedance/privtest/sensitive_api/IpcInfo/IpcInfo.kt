/*
 * Fires a set of Android IPC calls (service binding and starting, activity launches,
 * content-provider operations and broadcasts), one per public method, each tagged with a
 * SensitiveAPIAnnotation naming the platform method and its owner class. Every method takes
 * isPlugin: false calls the platform method directly, while true looks it up with Class.getMethod
 * and runs it through Method.invoke. All methods share three objects made at construction: the
 * creating Activity, a Fragment committed to it, and its ContentResolver. Five methods first ask
 * Utils.checkPermission and return null when it fails, and some direct paths check the SDK level
 * and show a Toast instead of calling, while the reflective paths make no SDK checks. For platform
 * methods returning void, the direct branch yields Unit but Method.invoke yields null, so callers
 * see a different value depending on isPlugin.
 */
package com.bytedance.privtest.sensitive_api.IpcInfo

import android.app.Activity
import android.app.Fragment
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import android.os.IBinder
import android.os.UserHandle
import android.provider.ContactsContract
import android.provider.Settings
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils

import java.util.concurrent.Executor

/**
 * The constructor needs a context that is an Activity, because the activity field casts it; any
 * other Context makes construction throw ClassCastException before a method can run. The
 * permission-gated methods cast the same object further to AppCompatActivity, so those need an
 * AppCompatActivity.
 */
class IpcInfo(context: Context) : SensitiveAPIModule(context) {
    /**
     * Holds the constructor argument; activity and contentResolver are both taken from this same
     * object, so all three refer to one screen.
     */
    private val context = context
    /**
     * Every Activity and Fragment call below runs on these two objects: the screen that created
     * the module, and a fragment attached to it.
     */
    private val activity = context as Activity
    /**
     * Uses the android.app FragmentManager, not the androidx one. commitNow runs the transaction
     * synchronously, so the fragment is already added under the tag "ipc" before any method runs.
     * Each new IpcInfo adds one more fragment to the activity.
     */
    private val fragment = Fragment().also {
        activity.fragmentManager.beginTransaction().add(it, "ipc").commitNow()
    }
    /**
     * Resolved once. Every ContentResolver method below targets
     * ContactsContract.Contacts.CONTENT_URI through this instance.
     */
    private val contentResolver: ContentResolver = context.contentResolver


    /**
     * The direct path returns the Boolean from bindService. The reflective path returns that
     * Boolean boxed by Method.invoke, which is why the declared return type is Any.
     */
    @SensitiveAPIAnnotation(apiID = 220005, invokType = 1, methodVal = "bindService", moduleVal = "android.content.Context")
    fun getBindService(isPlugin: Boolean = false): Any {
        // Both callbacks are empty, so a binding has no visible effect here. The connection is
        // local to this call and is not kept in a field.
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {}
            override fun onServiceDisconnected(name: ComponentName) {}
        }
        // The service intent is the launch intent of the test package named in the string.
        // getLaunchIntentForPackage yields null when that package is not installed or has no
        // launcher entry.
        val serviceIntent =
            context.packageManager.getLaunchIntentForPackage("com.bytedance.helios.test")
        // Both branches pass the same intent, connection and flag value, so the only difference is
        // whether the call goes through reflection. Exceptions thrown inside the platform method
        // reach the caller wrapped in InvocationTargetException on the reflective branch.
        return if (!isPlugin) {
            context.bindService(
                serviceIntent,
                connection,
                8
            )
        } else {
            // Same call made through reflection
            Context::class.java.getMethod(
                "bindService",
                Intent::class.java,
                ServiceConnection::class.java,
                Int::class.javaPrimitiveType
            ).invoke(context, serviceIntent, connection, 8)
        }
    }

    @RequiresApi(29)
    @SensitiveAPIAnnotation(apiID = 220007, invokType = 1, methodVal = "bindIsolatedService", moduleVal = "android.content.Context")
    fun getBindIsolatedService(isPlugin: Boolean = false): Any? {
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {}
            override fun onServiceDisconnected(name: ComponentName) {}
        }
        val serviceIntent =
            context.packageManager.getLaunchIntentForPackage("com.bytedance.helios.test")
        // The execute method drops every Runnable it is given, so connection callbacks dispatched
        // through this executor are never run.
        val executor = object : Executor {
            override fun execute(command: Runnable?) {}
        }
        // Passed as the instance-name argument of bindIsolatedService.
        val mId = "bindService"
        // The reflective branch runs before the null and SDK checks, so it calls with whatever
        // serviceIntent holds. On devices below API 29, getMethod finds no such method and throws
        // NoSuchMethodException.
        return if (isPlugin) {
            Context::class.java.getMethod(
                "bindIsolatedService",
                Intent::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                Executor::class.java,
                ServiceConnection::class.java
            ).invoke(context, serviceIntent, -1, mId, executor, connection)
        } else {
            // Direct path only. When no launch intent was found, the whole expression yields null
            // and nothing is bound.
            if (serviceIntent != null) {
                // Below Q the Toast branch runs, and since show() returns nothing the expression
                // yields Unit. Callers of the direct path therefore see a Boolean, Unit or null.
                if (VERSION.SDK_INT >= VERSION_CODES.Q) {
                    context.bindIsolatedService(
                        serviceIntent,
                        -1,
                        mId,
                        executor,
                        connection
                    )
                } else {
                    Toast.makeText(
                        context,
                        "Please use the system device with API 29 and above to trigger",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                null
            }
        }

    }

    @RequiresApi(30)
    @SensitiveAPIAnnotation(apiID = 220006, invokType = 1, methodVal = "bindServiceAsUser", moduleVal = "android.content.Context")
    fun getBindServiceAsUser(isPlugin: Boolean = false): Any? {
        // Permission gate: the cast means a plain Activity throws ClassCastException here. When
        // Utils.checkPermission returns false for permissionNeeded, the method returns null before
        // building the connection or intent.
        if (!Utils.checkPermission(
                context as AppCompatActivity,
                permissionNeeded
            )
        ) {
            return null
        }
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {}
            override fun onServiceDisconnected(name: ComponentName) {}
        }
        val serviceIntent =
            (context as AppCompatActivity).packageManager.getLaunchIntentForPackage(
                "com.bytedance.helios.test"
            )
        // Builds the target user from a fixed uid with UserHandle.getUserHandleForUid. The same
        // uid appears in each method here that builds a UserHandle.
        val targetUser = UserHandle.getUserHandleForUid(
            10288
        )
        // Uses the same flags value and user as the direct call, but skips its null-intent and SDK
        // checks.
        return if (isPlugin) {
            Context::class.java.getMethod(
                "bindServiceAsUser",
                Intent::class.java,
                ServiceConnection::class.java,
                Int::class.javaPrimitiveType,
                UserHandle::class.java
            ).invoke(
                context,
                serviceIntent,
                connection,
                -1,
                targetUser
            )
        } else if (serviceIntent != null) {
            // Three outcomes on the direct path: a Boolean from bindServiceAsUser on R and above,
            // Unit from the Toast branch below R, or null when no launch intent was found.
            if (VERSION.SDK_INT >= VERSION_CODES.R) {
                context.bindServiceAsUser(
                    serviceIntent,
                    connection,
                    -1,
                    targetUser
                )
            }
            else {
                Toast.makeText(context, "Please use the system device with API 30 and above to trigger", Toast.LENGTH_SHORT).show()
            }
        } else null



    }

    /**
     * Opens the overlay-permission settings screen through the attached fragment.
     * Fragment.startActivity returns void, so the direct result is Unit and the reflective one is
     * null.
     */
    @SensitiveAPIAnnotation(apiID = 210009, invokType = 1, methodVal = "fragmentStartActivity", moduleVal = "android.app.Fragment")
    fun getFragmentStartActivity(isPlugin: Boolean = false): Any? {
        val settingActivity = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        return if (!isPlugin) {
            // This relies on the fragment committed in the constructor. A framework Fragment that
            // is not attached to an activity throws IllegalStateException from startActivity.
            fragment.startActivity(settingActivity)
        } else {
            Fragment::class.java.getMethod("startActivity", Intent::class.java)
                .invoke(fragment, settingActivity)
        }
    }

    /**
     * Request code -1 is negative, and a negative request code asks for no result, so
     * onActivityResult is not called for this launch.
     */
    @SensitiveAPIAnnotation(apiID = 210010, invokType = 1, methodVal = "fragmentStartActivityForResult", moduleVal = "android.app.Fragment")
    fun getFragmentStartActivityForResult(isPlugin: Boolean = false): Any? {
        val settingActivity = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        return if (!isPlugin) {
            fragment.startActivityForResult(
                settingActivity,
                -1
            )
        } else {
            // getMethod must match startActivityForResult(Intent, int) exactly, which is why
            // Int::class.javaPrimitiveType (the primitive int) is used rather than the boxed
            // Integer class.
            Fragment::class.java.getMethod(
                "startActivityForResult",
                Intent::class.java,
                Int::class.javaPrimitiveType
            ).invoke(
                fragment,
                settingActivity,
                -1
            )
        }
    }

    /**
     * The same settings launch routed through the activity, naming the fragment as its origin. It
     * uses request code -1 as well, so no result is delivered.
     */
    @SensitiveAPIAnnotation(apiID = 210008, invokType = 1, methodVal = "startActivityFromFragment", moduleVal = "android.app.Activity")
    fun getStartActivityFromFragment(isPlugin: Boolean = false): Any? {
        val settingActivity = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        return if (!isPlugin) {
            activity.startActivityFromFragment(
                fragment,
                settingActivity,
                -1
            )
        } else {
            Activity::class.java.getMethod(
                "startActivityFromFragment",
                Fragment::class.java,
                Intent::class.java,
                Int::class.javaPrimitiveType
            ).invoke(
                activity,
                fragment,
                settingActivity,
                -1
            )
        }
    }

    /**
     * Returns the ComponentName of the started service, or null when the permission check fails
     * or, on the direct path, when the device is below O.
     */
    @SensitiveAPIAnnotation(apiID = 220003, invokType = 1, methodVal = "startForegroundService", moduleVal = "android.content.Context")
    fun getStartForegroundService(isPlugin: Boolean = false): Any? {
        // Same gate as the other permission-checked methods: the cast requires an
        // AppCompatActivity, and a false check ends the method with null.
        if (!Utils.checkPermission(
                context as AppCompatActivity,
                permissionNeeded
            )
        ) {
            return null
        }
        // A launch intent of the test package serves as the service intent, so its target is that
        // package's launcher component.
        val serviceIntent =
            (context as AppCompatActivity).packageManager.getLaunchIntentForPackage(
                "com.bytedance.helios.test"
            )
        return if (!isPlugin) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent)
            } else {
                // Below O there is no startForegroundService, so the direct path returns a typed
                // null without calling anything.
                null as ComponentName?
            }
        } else {
            // There is no SDK check on this path. Below O, getMethod cannot find
            // startForegroundService and throws NoSuchMethodException.
            Context::class.java.getMethod("startForegroundService", Intent::class.java)
                .invoke(context, serviceIntent)
        }
    }

    @SensitiveAPIAnnotation(apiID = 220001, invokType = 1, methodVal = "startService", moduleVal = "android.content.Context")
    fun getContextStartService(isPlugin: Boolean = false): Any? {
        // Unlike the other service calls, this intent carries only an action string and no package
        // or component. startService returns the ComponentName of the service it started, or null.
        val intent = Intent("com.bytedance.helios.cpr.MY_SERVICE")
        return if (!isPlugin) {
            context.startService(intent)
        } else {
            Context::class.java.getMethod("startService", Intent::class.java)
                .invoke(context, intent)
        }
    }


    /****************************************************************通信部分**************************************************************************/
    @SensitiveAPIAnnotation(apiID = 240001, invokType = 1, methodVal = "call", moduleVal = "android.content.ContentResolver")
    fun getCall(isPlugin: Boolean = false): Any? {
        // A one-entry extras bundle, passed as the last argument of ContentResolver.call.
        val extras = Bundle()
        extras.putString("user", "user")
        // Asks the provider behind the Contacts URI to run the method named "getStartActivity"
        // with a null arg. The result is whatever Bundle the provider returns, and may be null.
        return if (!isPlugin) {
            contentResolver.call(
                ContactsContract.Contacts.CONTENT_URI,
                "getStartActivity",
                null,
                extras
            )
        } else {
            // getMethod picks the overload whose first parameter is Uri, matching the direct call.
            // The null arg goes through invoke as a null String.
            ContentResolver::class.java.getMethod(
                "call",
                Uri::class.java,
                String::class.java,
                String::class.java,
                Bundle::class.java
            ).invoke(
                contentResolver,
                ContactsContract.Contacts.CONTENT_URI,
                "getStartActivity",
                null,
                extras
            )
        }
    }

    @SensitiveAPIAnnotation(apiID = 240009, invokType = 1, methodVal = "bulkInsert", moduleVal = "android.content.ContentResolver")
    fun getBulkInsert(isPlugin: Boolean = false): Any? {
        // An empty array, so bulkInsert is asked to insert zero rows. Its Int result is the count
        // of rows inserted, 0 in the ordinary case.
        val mDatas = arrayOf<ContentValues>()
        return if (!isPlugin) {
            contentResolver.bulkInsert(ContactsContract.Contacts.CONTENT_URI, mDatas)
        } else {
            ContentResolver::class.java.getMethod(
                "bulkInsert",
                Uri::class.java,
                Array<ContentValues>::class.java
            ).invoke(contentResolver, ContactsContract.Contacts.CONTENT_URI, mDatas)
        }
    }

    /**
     * Returns the provider's canonical Uri for the Contacts URI, or null when the provider offers
     * no canonical form.
     */
    @RequiresApi(19)
    @SensitiveAPIAnnotation(apiID = 240007, invokType = 1, methodVal = "canonicalize", moduleVal = "android.content.ContentResolver")
    fun getCanonicalize(isPlugin: Boolean = false): Any? {
        return if (!isPlugin) {
            contentResolver.canonicalize(ContactsContract.Contacts.CONTENT_URI)
        } else {
            ContentResolver::class.java.getMethod("canonicalize", Uri::class.java)
                .invoke(contentResolver, ContactsContract.Contacts.CONTENT_URI)
        }
    }

    /**
     * Passes the plain Contacts URI, not a canonical one, through uncanonicalize. The result is a
     * Uri or null.
     */
    @RequiresApi(19)
    @SensitiveAPIAnnotation(apiID = 240008, invokType = 1, methodVal = "uncanonicalize", moduleVal = "android.content.ContentResolver")
    fun getUnCanonicalize(isPlugin: Boolean = false): Any? {
        return if (!isPlugin) {
            contentResolver.uncanonicalize(ContactsContract.Contacts.CONTENT_URI)
        } else {
            ContentResolver::class.java.getMethod("uncanonicalize", Uri::class.java)
                .invoke(contentResolver, ContactsContract.Contacts.CONTENT_URI)
        }
    }


    /**
     * Null extras and a null CancellationSignal. The Boolean result reports whether the provider
     * carried out a refresh.
     */
    @RequiresApi(26)
    @SensitiveAPIAnnotation(apiID = 240005, invokType = 1, methodVal = "refresh", moduleVal = "android.content.ContentResolver")
    fun getRefresh(isPlugin: Boolean = false): Any? {
        return if (!isPlugin) {
            contentResolver.refresh(ContactsContract.Contacts.CONTENT_URI, null, null)
        } else {
            ContentResolver::class.java.getMethod(
                "refresh",
                Uri::class.java,
                Bundle::class.java,
                CancellationSignal::class.java
            ).invoke(contentResolver, ContactsContract.Contacts.CONTENT_URI, null, null)
        }
    }

    /**
     * Uses the delete(Uri, Bundle) overload, which exists only from R. The reflective branch looks
     * up that same overload, so on older devices getMethod throws NoSuchMethodException.
     */
    @RequiresApi(30)
    @SensitiveAPIAnnotation(apiID = 240002, invokType = 1, methodVal = "delete", moduleVal = "android.content.ContentResolver")
    fun getDelete(isPlugin: Boolean = false): Any? {
        return if (!isPlugin) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // A null Bundle supplies no selection extras; the Int result is the number of rows
                // the provider reports as deleted.
                contentResolver.delete(ContactsContract.Contacts.CONTENT_URI, null)
            }else {
                // The Toast branch makes the direct result Unit instead of an Int.
                Toast.makeText(context, "Please use the system device with API 30 and above to trigger", Toast.LENGTH_SHORT).show()
            }
        } else {
            ContentResolver::class.java.getMethod("delete", Uri::class.java, Bundle::class.java)
                .invoke(contentResolver, ContactsContract.Contacts.CONTENT_URI, null)
        }
    }

    /**
     * Targets the update(Uri, ContentValues, Bundle) overload with null values and null extras. On
     * R and above the direct path returns the Int count of updated rows; below R it yields Unit
     * from the Toast.
     */
    @RequiresApi(30)
    @SensitiveAPIAnnotation(apiID = 240006, invokType = 1, methodVal = "update", moduleVal = "android.content.ContentResolver")
    fun getUpdate(isPlugin: Boolean = false): Any? {
        return if (!isPlugin) {
            if (VERSION.SDK_INT >= VERSION_CODES.R) {
                contentResolver.update(ContactsContract.Contacts.CONTENT_URI, null, null)
            }else {
                Toast.makeText(context, "Please use the system device with API 30 and above to trigger", Toast.LENGTH_SHORT).show()
            }
        } else {
            ContentResolver::class.java.getMethod(
                "update",
                Uri::class.java,
                ContentValues::class.java,
                Bundle::class.java
            ).invoke(contentResolver, ContactsContract.Contacts.CONTENT_URI, null, null)
        }
    }



    /**
     * Inserts with null ContentValues. The result is the Uri of the new row as reported by the
     * provider, or null. This overload has no SDK check on either path.
     */
    @SensitiveAPIAnnotation(apiID = 240003, invokType = 1, methodVal = "insert", moduleVal = "android.content.ContentResolver")
    fun getInsert(isPlugin: Boolean = false): Any? {
        return if (!isPlugin) {
            contentResolver.insert(ContactsContract.Contacts.CONTENT_URI, null)
        } else {
            ContentResolver::class.java.getMethod("insert", Uri::class.java, ContentValues::class.java)
                .invoke(contentResolver, ContactsContract.Contacts.CONTENT_URI, null)
        }
    }
    /**
     * The three-argument openAssetFile with a CancellationSignal needs Q. Mode "r" opens for
     * reading, and the Toast branch covers older devices on the direct path only.
     */
    @RequiresApi(29)
    @SensitiveAPIAnnotation(apiID = 240011, invokType = 1, methodVal = "openAssetFile", moduleVal = "android.content.ContentResolver")
    fun getOpenAssetFile(isPlugin: Boolean = false): Any? {
        return if (!isPlugin) {
            if (VERSION.SDK_INT >= VERSION_CODES.Q) {
                contentResolver.openAssetFile(ContactsContract.Contacts.CONTENT_URI, "r", null)
            }
            else {
                Toast.makeText(context, "Please use the system device with API 29 and above to trigger", Toast.LENGTH_SHORT).show()
            }
        } else {
            ContentResolver::class.java.getMethod(
                "openAssetFile",
                Uri::class.java,
                String::class.java,
                CancellationSignal::class.java
            ).invoke(contentResolver, ContactsContract.Contacts.CONTENT_URI, "r", null)
        }
    }

    /**
     * The two-argument overload has no SDK gate. A URI that cannot be opened in the requested mode
     * makes it throw FileNotFoundException rather than return null.
     */
    @SensitiveAPIAnnotation(apiID = 240014, invokType = 1, methodVal = "openAssetFileDescriptor", moduleVal = "android.content.ContentResolver")
    fun getOpenAssetFileDescriptor(isPlugin: Boolean = false): Any? {
        return if (!isPlugin) {
            contentResolver.openAssetFileDescriptor(ContactsContract.Contacts.CONTENT_URI, "r")
        } else {
            ContentResolver::class.java.getMethod(
                "openAssetFileDescriptor",
                Uri::class.java,
                String::class.java
            ).invoke(contentResolver, ContactsContract.Contacts.CONTENT_URI, "r")
        }
    }
    /**
     * Mode "r" with no CancellationSignal. On Q and above it returns a ParcelFileDescriptor that
     * the caller then owns and must close.
     */
    @RequiresApi( 29)
    @SensitiveAPIAnnotation(apiID = 240010, invokType = 1, methodVal = "openFile", moduleVal = "android.content.ContentResolver")
    fun getOpenFile(isPlugin: Boolean = false): Any? {
        return if (!isPlugin) {
            if (VERSION.SDK_INT >= VERSION_CODES.Q) {
                contentResolver.openFile(ContactsContract.Contacts.CONTENT_URI, "r", null)
            }
            else {
                Toast.makeText(context, "Please use the system device with API 29 and above to trigger", Toast.LENGTH_SHORT).show()
            }
        } else {
            ContentResolver::class.java.getMethod(
                "openFile",
                Uri::class.java,
                String::class.java,
                CancellationSignal::class.java
            ).invoke(contentResolver, ContactsContract.Contacts.CONTENT_URI, "r", null)
        }
    }

    /**
     * Returns an open InputStream over the Contacts URI. Nothing here closes it, so closing it is
     * the caller's job.
     */
    @SensitiveAPIAnnotation(apiID = 240012, invokType = 1, methodVal = "openInputStream", moduleVal = "android.content.ContentResolver")
    fun getOpenInputStream(isPlugin: Boolean = false): Any? {
        return if (!isPlugin) {
            contentResolver.openInputStream(ContactsContract.Contacts.CONTENT_URI)
        } else {
            ContentResolver::class.java.getMethod("openInputStream", Uri::class.java)
                .invoke(contentResolver, ContactsContract.Contacts.CONTENT_URI)
        }
    }

    /**
     * The single-argument openOutputStream opens the URI in write mode and returns an OutputStream
     * the caller must close.
     */
    @SensitiveAPIAnnotation(apiID = 240013, invokType = 1, methodVal = "openOutputStream", moduleVal = "android.content.ContentResolver")
    fun getOpenOutputStream(isPlugin: Boolean = false): Any? {
        return if (!isPlugin) {
            contentResolver.openOutputStream(ContactsContract.Contacts.CONTENT_URI)
        } else {
            ContentResolver::class.java.getMethod("openOutputStream", Uri::class.java)
                .invoke(contentResolver, ContactsContract.Contacts.CONTENT_URI)
        }
    }

    /**
     * Requests the MIME type filter "jpg" with null options and no CancellationSignal. Below Q the
     * direct branch shows a Toast and yields Unit.
     */
    @RequiresApi(29)
    @SensitiveAPIAnnotation(apiID = 240016, invokType = 1, methodVal = "openTypedAssetFile", moduleVal = "android.content.ContentResolver")
    fun getOpenTypedAssetFile(isPlugin: Boolean = false): Any? {
        return if (!isPlugin) {
            if (VERSION.SDK_INT >= VERSION_CODES.Q) {
                contentResolver.openTypedAssetFile(
                    ContactsContract.Contacts.CONTENT_URI,
                    "jpg",
                    null,
                    null
                )
            }
            else {
                Toast.makeText(context, "Please use the system device with API 29 and above to trigger", Toast.LENGTH_SHORT).show()
            }

        } else {
            ContentResolver::class.java.getMethod(
                "openTypedAssetFile",
                Uri::class.java,
                String::class.java,
                Bundle::class.java,
                CancellationSignal::class.java
            ).invoke(
                contentResolver,
                ContactsContract.Contacts.CONTENT_URI,
                "jpg",
                null,
                null
            )
        }

    }

    /**
     * The three-argument overload, without a CancellationSignal, so neither branch checks the SDK
     * level. It uses the same "jpg" filter and null options.
     */
    @SensitiveAPIAnnotation(apiID = 240017, invokType = 1, methodVal = "openTypedAssetFileDescriptor", moduleVal = "android.content.ContentResolver")
    fun getOpenTypedAssetFileDescriptor(isPlugin: Boolean = false): Any? {
        return if (!isPlugin) {
            contentResolver.openTypedAssetFileDescriptor(
                ContactsContract.Contacts.CONTENT_URI,
                "jpg",
                null
            )
        } else {
            ContentResolver::class.java.getMethod(
                "openTypedAssetFileDescriptor",
                Uri::class.java,
                String::class.java,
                Bundle::class.java
            ).invoke(contentResolver, ContactsContract.Contacts.CONTENT_URI, "jpg", null)
        }
    }

    /************************************************************* broadcast发送*********************************************************************************/
    @SensitiveAPIAnnotation(apiID = 230001, invokType = 1, methodVal = "sendBroadcast", moduleVal = "android.content.Context")
    fun getSendBroadCast(isPlugin: Boolean = false): Any? {
        // The broadcast intent is the launch intent of the test package, so it is addressed to
        // that package's launcher component.
        val intent =
            context.packageManager.getLaunchIntentForPackage("com.bytedance.helios.test")
        return if (!isPlugin) {
            context.sendBroadcast(intent)
        } else {
            Context::class.java.getMethod("sendBroadcast", Intent::class.java)
                .invoke(context, intent)
        }
    }
    /**
     * Each AsUser broadcast below sends to the UserHandle built from the fixed uid.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    @SensitiveAPIAnnotation(apiID = 230002, invokType = 1, methodVal = "sendBroadcastAsUser", moduleVal = "android.content.Context")
    fun getSendBroadcastAsUser(isPlugin: Boolean = false): Any? {
        // Permission gate: the cast requires an AppCompatActivity, and a false result from
        // Utils.checkPermission returns null before the intent is built.
        if (!Utils.checkPermission(
                context as AppCompatActivity,
                permissionNeeded
            )
        ) {
            return null
        }
        val intent =
            (context as AppCompatActivity).packageManager.getLaunchIntentForPackage(
                "com.bytedance.helios.test"
            )
        // The same fixed uid as the other user-targeted calls, turned into a UserHandle.
        val targetUser = UserHandle.getUserHandleForUid(
            10288
        )
        return if (!isPlugin) {
            context.sendBroadcastAsUser(intent, targetUser)
        } else {
            Context::class.java.getMethod("sendBroadcastAsUser", Intent::class.java, UserHandle::class.java)
                .invoke(context, intent, targetUser)
        }
    }
    @SensitiveAPIAnnotation(apiID = 230003, invokType = 1, methodVal = "sendOrderedBroadcast", moduleVal = "android.content.Context")
    fun getSendOrderedBroadcast(isPlugin: Boolean = false): Any? {
        val intent =
            context.packageManager.getLaunchIntentForPackage("com.bytedance.helios.test")
        return if (!isPlugin) {
            // The second argument is a receiver permission. Only receivers holding that permission
            // string receive this ordered broadcast.
            context.sendOrderedBroadcast(intent, "com.bytedance.helios.test.CONTROL_EXAMPLE_APP")
        } else {
            Context::class.java.getMethod("sendOrderedBroadcast", Intent::class.java, String::class.java)
                .invoke(
                    context,
                    intent,
                    "com.bytedance.helios.test.CONTROL_EXAMPLE_APP"
                )
        }
    }
    @RequiresApi(Build.VERSION_CODES.N)
    @SensitiveAPIAnnotation(apiID = 230004, invokType = 1, methodVal = "sendOrderedBroadcastAsUser", moduleVal = "android.content.Context")
    fun getSendOrderedBroadcastAsUser(isPlugin: Boolean = false): Any? {
        // Same permission gate as sendBroadcastAsUser; a false check returns null with nothing
        // sent.
        if (!Utils.checkPermission(
                context as AppCompatActivity,
                permissionNeeded
            )
        ) {
            return null
        }
        val intent =
            (context as AppCompatActivity).packageManager.getLaunchIntentForPackage(
                "com.bytedance.helios.test"
            )
        val targetUser = UserHandle.getUserHandleForUid(
            10288
        )
        return if (!isPlugin) {
            // After the receiver permission come the result receiver, scheduler, initial code,
            // initial data and initial extras. Here they are null, null, 0, null and null, so no
            // final result is collected.
            context.sendOrderedBroadcastAsUser(
                intent, targetUser,
                "com.bytedance.helios.test.CONTROL_EXAMPLE_APP", null, null,
                0, null, null
            )
        } else {
            // getMethod needs all eight parameter types in order, with the primitive int for the
            // initial code. A mismatch in any one throws NoSuchMethodException.
            Context::class.java.getMethod(
                "sendOrderedBroadcastAsUser",
                Intent::class.java,
                UserHandle::class.java,
                String::class.java,
                BroadcastReceiver::class.java,
                Handler::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                Bundle::class.java
            ).invoke(
                context,
                intent, targetUser,
                "com.bytedance.helios.test.CONTROL_EXAMPLE_APP", null, null,
                0, null, null
            )
        }

    }
    @SensitiveAPIAnnotation(apiID = 230005, invokType = 1, methodVal = "sendStickyBroadcast", moduleVal = "android.content.Context")
    fun getSendStickyBroadcast(isPlugin: Boolean = false): Any? {
        // The only sticky broadcast here with a permission gate. A false check returns null before
        // the intent is built.
        if (!Utils.checkPermission(
                context as AppCompatActivity,
                permissionNeeded
            )
        ) {
            return null
        }
        val intent =
            (context as AppCompatActivity).packageManager.getLaunchIntentForPackage(
                "com.bytedance.helios.test"
            )
        return if (!isPlugin) {
            // A sticky broadcast stays held by the system after delivery, so receivers registered
            // later for a matching filter also get it.
            context.sendStickyBroadcast(intent)
        } else {
            Context::class.java.getMethod("sendStickyBroadcast", Intent::class.java)
                .invoke(context, intent)
        }
    }
    @RequiresApi(Build.VERSION_CODES.N)
    @SensitiveAPIAnnotation(apiID = 230006, invokType = 1, methodVal = "sendStickyBroadcastAsUser", moduleVal = "android.content.Context")
    fun getSendStickyBroadcastAsUser(isPlugin: Boolean = false): Any? {
        // This method has no permission gate, unlike the plain sticky broadcast above.
        val intent =
            context.packageManager.getLaunchIntentForPackage("com.bytedance.helios.test")
        val targetUser = UserHandle.getUserHandleForUid(
            10288
        )
        return if (!isPlugin) {
            context.sendStickyBroadcastAsUser(intent, targetUser)
        } else {
            Context::class.java.getMethod("sendStickyBroadcastAsUser", Intent::class.java, UserHandle::class.java)
                .invoke(context, intent, targetUser)
        }
    }
    @SensitiveAPIAnnotation(apiID = 230007, invokType = 1, methodVal = "sendStickyOrderedBroadcast", moduleVal = "android.content.Context")
    fun getSendStickyOrderedBroadcast(isPlugin: Boolean = false): Any? {
        val intent =
            context.packageManager.getLaunchIntentForPackage("com.bytedance.helios.test")
        return if (!isPlugin) {
            // No result receiver, scheduler, initial data or extras; the initial code is 0.
            context.sendStickyOrderedBroadcast(
                intent, null, null, 0, null,
                null
            )
        } else {
            Context::class.java.getMethod(
                "sendStickyOrderedBroadcast",
                Intent::class.java,
                BroadcastReceiver::class.java,
                Handler::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                Bundle::class.java
            ).invoke(
                context,
                intent, null, null, 0, null,
                null
            )
        }
    }
    @RequiresApi(Build.VERSION_CODES.N)
    @SensitiveAPIAnnotation(apiID = 230008, invokType = 1, methodVal = "sendStickyOrderedBroadcastAsUser", moduleVal = "android.content.Context")
    fun getSendStickyOrderedBroadcastAsUser(isPlugin: Boolean = false): Any? {
        val intent =
            context.packageManager.getLaunchIntentForPackage("com.bytedance.helios.test")
        val targetUser = UserHandle.getUserHandleForUid(
            10288
        )
        return if (!isPlugin) {
            // Same empty result setup as sendStickyOrderedBroadcast, sent to the user built from
            // the fixed uid. There is no permission gate.
            context.sendStickyOrderedBroadcastAsUser(
                intent, targetUser, null, null,
                0, null, null
            )
        } else {
            Context::class.java.getMethod(
                "sendStickyOrderedBroadcastAsUser",
                Intent::class.java,
                UserHandle::class.java,
                BroadcastReceiver::class.java,
                Handler::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                Bundle::class.java
            ).invoke(
                context,
                intent, targetUser, null, null,
                0, null, null
            )
        }
    }

    /******************************************************************** activity相关 ********************************************************************************/
    @RequiresApi(Build.VERSION_CODES.R)
    @SensitiveAPIAnnotation(apiID = 210001, invokType = 1, methodVal = "startActivity", moduleVal = "android.content.Context")
    fun getStartActivity(isPlugin: Boolean = false): Any {

        // The intent is the launch intent for the package name in the string, or null when no such
        // package can be launched.
        val intent = context.packageManager.getLaunchIntentForPackage("com.bytedance.privtrust.cpr.MAIN")
        return if (!isPlugin) {
            // startActivity returns void, so this branch yields Unit.
            context.startActivity(intent)
        } else {
            Context::class.java.getMethod("startActivity", Intent::class.java)
                .invoke(context, intent)
        }

    }

    // Only the reflective path starts anything; the direct path is a no-op
    @SensitiveAPIAnnotation(apiID = 210001, invokType = 1, methodVal = "startActivityAsUser", moduleVal = "android.content.Context")
    fun getStartActivityAsUser(isPlugin: Boolean = false): Any? {
        // The intent is built on both paths, but only the reflective branch uses it.
        val intent = context.packageManager.getLaunchIntentForPackage("com.bytedance.privtrust.cpr.MAIN")
        return if (!isPlugin) {
            Unit
        } else {
            // Reflection targets Context.startActivity(Intent), the same single-Intent call as
            // getStartActivity, so no user handle is passed.
            Context::class.java.getMethod("startActivity", Intent::class.java)
                .invoke(context, intent)
        }

    }

    @SensitiveAPIAnnotation(apiID = 210006, invokType = 1, methodVal = "startActivityForResult", moduleVal = "android.app.Activity")
    fun getStartActivityForResult(isPlugin: Boolean = false): Any? {
        val settingActivity = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        return if (!isPlugin) {
            // Request code -1 is negative, so no result comes back to onActivityResult.
            activity.startActivityForResult(
                settingActivity,
                -1
            )
        } else {
            // The Activity overload of startActivityForResult, looked up with the primitive int
            // parameter so getMethod matches it exactly.
            Activity::class.java.getMethod(
                "startActivityForResult",
                Intent::class.java,
                Int::class.javaPrimitiveType
            ).invoke(
                activity,
                settingActivity,
                -1
            )
        }
    }

    @SensitiveAPIAnnotation(apiID = 210003, invokType = 1, methodVal = "startActivityIfNeeded", moduleVal = "android.app.Activity")
    fun getStartActivityIfNeeded(isPlugin: Boolean = false): Any? {
        val settingActivity = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        return if (!isPlugin) {
            // Returns true when a new activity was started, and false when the current activity is
            // already the one that would handle the intent.
            activity.startActivityIfNeeded(
                settingActivity,
                -1
            )
        } else {
            Activity::class.java.getMethod(
                "startActivityIfNeeded",
                Intent::class.java,
                Int::class.javaPrimitiveType
            ).invoke(
                activity,
                settingActivity,
                -1
            )
        }
    }

    @SensitiveAPIAnnotation(apiID = 210002, invokType = 1, methodVal = "startActivities", moduleVal = "android.content.Context")
    fun getStartActivities(isPlugin: Boolean = false): Any? {
        val settingActivity = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        return if (!isPlugin) {
            // Wraps the single settings intent in a one-element array. startActivities launches
            // the array in order, with the last intent on top.
            context.startActivities(arrayOf(settingActivity))
        } else {
            // Array<Intent>::class.java is Intent[], the parameter type getMethod must match. A
            // fresh one-element array is built for the invoke call.
            Context::class.java.getMethod("startActivities", Array<Intent>::class.java)
                .invoke(context, arrayOf(settingActivity))
        }
    }
}
