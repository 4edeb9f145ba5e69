package com.valvitec.tv

import app.tls.a0_2
import app.tls.c0_2
import app.tls.j0_2
import app.tls.z_2
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

private fun downloadApk(apkUrl: String, apkFile: File) {
    val client = a0_2(z_2().apply {
        a(30, TimeUnit.SECONDS)
        b(300, TimeUnit.SECONDS)
    })
    val request = c0_2().apply { g(apkUrl) }.a()
    client.b(request).g().use { response ->
        if (!response.l()) {
            Log.e("MainActivity", "update_app: download failed ${response.e}")
            return
        }
        val body = response.h ?: return
        val inputStream = (body as j0_2).d.B() ?: return
        inputStream.use { input ->
            FileOutputStream(apkFile).use { output ->
                input.copyTo(output)
            }
        }
    }
}
