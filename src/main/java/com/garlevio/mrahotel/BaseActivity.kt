/*
 * Abstract AppCompatActivity subclass that declares no members of its own.
 */
package com.garlevio.mrahotel

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity: AppCompatActivity()
