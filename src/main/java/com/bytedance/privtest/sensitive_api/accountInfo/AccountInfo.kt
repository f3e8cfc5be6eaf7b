/*
 * Wraps five AccountManager operations so each can run either as a direct call or through Java
 * reflection, chosen by the useReflection flag. Every method first calls Utils.checkPermission
 * with the inherited permissionNeeded and returns null if it fails. Otherwise it returns the
 * AccountManager result as Any?. All methods share one AccountManager, and the context must be an
 * AppCompatActivity because each method casts it.
 */
package com.bytedance.privtest.sensitive_api.accountInfo

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils

class AccountInfo(private val context: Context) : SensitiveAPIModule(context) {

    /**
     * Built once from the constructor context and reused by both the direct and the reflective
     * calls.
     */
    private val mAccountManager: AccountManager = AccountManager.get(context)

    /**
     * 请求添加一个google账户
     */
    @SuppressLint("MissingPermission")
    @SensitiveAPIAnnotation(
        invokType = 1,
        methodVal = "addAccount",
        apiID = 102503,
        moduleVal = "android.accounts.AccountManager"
    )
    /**
     * Returns the AccountManagerFuture from addAccount for type "google.com", passing null for
     * every optional argument, or returns null when the permission check fails.
     */
    fun addAccount(useReflection: Boolean = false): Any? {
        return if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            // This return leaves the function at once, so only the other branches supply the if
            // expression's value.
            return null
        } else if (!useReflection){
            mAccountManager.addAccount("google.com","auth_token_type", null, null, null, null, null)
        } else {
            // getMethod needs the exact seven parameter types of this overload; any mismatch
            // throws NoSuchMethodException instead of returning null.
            val method = AccountManager::class.java.getMethod(
                "addAccount",
                String::class.java,
                String::class.java,
                Array<String>::class.java,
                Bundle::class.java,
                Activity::class.java,
                AccountManagerCallback::class.java,
                Handler::class.java
            )
            // The spread array becomes invoke's vararg arguments, in the same order as the
            // parameter types above.
            method.invoke(
                mAccountManager,
                *arrayOf("google.com", "auth_token_type", null, null, null, null, null)
            )
        }
    }

    /**
     *  直接添加一个账户
     */
    @SuppressLint("MissingPermission")
    @SensitiveAPIAnnotation(
        invokType = 1,
        methodVal = "addAccountExplicitly",
        apiID = 102504,
        moduleVal = "android.accounts.AccountManager"
    )
    /**
     * Adds account "name" of type "example.com" with password "123" and returns the Boolean
     * result, or null when the permission check fails.
     */
    fun addAccountExplicitly(useReflection: Boolean = false): Any? {
        return if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        } else {
            val account = Account("name", "example.com")
            val userData = Bundle()
            // The user data entry is put only on the direct path, so the reflective call passes an
            // empty Bundle.
            if (!useReflection) {
                userData.putString("key123", "value123")
                mAccountManager.addAccountExplicitly(account, "123", userData)
            } else {
                val method = AccountManager::class.java.getMethod(
                    "addAccountExplicitly",
                    Account::class.java,
                    String::class.java,
                    Bundle::class.java
                )
                method.invoke(mAccountManager, *arrayOf(account, "123", userData))
            }
        }
    }

    /**
     *  获取设备上的所有账户
     */
    @SuppressLint("MissingPermission")
    @SensitiveAPIAnnotation(
        invokType = 1,
        methodVal = "accounts",
        apiID = 102500,
        moduleVal = "android.accounts.AccountManager"
    )
    fun getAccounts(useReflection: Boolean = false): Any? {
        return if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        } else if (!useReflection){
            // Because try is an expression, a caught exception makes this branch yield Unit, the
            // value of printStackTrace, instead of an array.
            try {
                mAccountManager.accounts
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // The reflective branch has no try, so exceptions raised inside invoke reach the
            // caller wrapped in InvocationTargetException.
            val method = AccountManager::class.java.getMethod("getAccounts")
            method.invoke(mAccountManager)
        }
    }

    /**
     *  获取指定类型的账户
     */
    @SuppressLint("MissingPermission")
    @SensitiveAPIAnnotation(
        invokType = 2,
        methodVal = "getAccountsByType",
        apiID = 102501,
        moduleVal = "android.accounts.AccountManager"
    )
    /**
     * Passes the type unchanged, for example "com.google", and returns the matching Account array.
     */
    fun getAccountsByType(type: String, useReflection: Boolean = false): Any? {
        return if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        } else if (!useReflection){
            mAccountManager.getAccountsByType(type)
        } else {
            val method =
                AccountManager::class.java.getMethod("getAccountsByType", String::class.java)
            method.invoke(mAccountManager, *arrayOf(type))
        }
    }

    /**
     *  异步获取指定类型且具备指定特性的账户
     */
    @SensitiveAPIAnnotation(
        invokType = 2,
        methodVal = "getAccountsByTypeAndFeatures",
        apiID = 102502,
        moduleVal = "android.accounts.AccountManager"
    )
    /**
     * Starts an asynchronous lookup and returns its future immediately; AccountManager later calls
     * the wrapped callback when the lookup finishes.
     */
    fun getAccountsByTypeAndFeatures(
        type: String,
        features: Array<String>,
        callback: () -> Any = {},
        handler: Handler? = null,
        useReflection: Boolean = false
    ): Any? {
        return if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        } else if (!useReflection){
            // The wrapper lambda ignores the future it receives and only calls callback,
            // discarding the callback's return value.
            mAccountManager.getAccountsByTypeAndFeatures(
                type, features, AccountManagerCallback<Array<Account>> { callback() }, handler
            )
        } else {
            val method = AccountManager::class.java.getMethod(
                "getAccountsByTypeAndFeatures",
                String::class.java,
                Array<String>::class.java,
                AccountManagerCallback::class.java,
                Handler::class.java
            )
            // Builds the same kind of wrapper, so both paths notify the caller in the same way.
            method.invoke(
                mAccountManager,
                *arrayOf(type, features, AccountManagerCallback<Array<Account>> { callback() }, handler)
            )
        }
    }
}
