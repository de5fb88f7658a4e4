/*
 * Shows the Kotlin demo layout, then on create tries out lambda and collection syntax and prints
 * results to standard output.
 */
package com.soltevel.app.car.activity

import android.os.Bundle
import com.soltevel.app.car.R
import com.soltevel.app.car.common.activity.BaseActivity

class KotlinActivity : BaseActivity() {

    override fun onCreate(bundle : Bundle?) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_kotlin)

        val sum: (Int, Int) -> Int = { x, y -> x + y }

        var add: (Int, Int) -> Int = { x, y -> x + y }

        val add2 = { a: Int, b: Int ->
            a + b
        }

        val f = { a: Int, b: Int ->
            1
        }

        val numbers: List<Int> = arrayListOf(1, 2, 4);
        // Maps [1, 2, 4] to the strings "1", "2" and "4", which the loop prints one per line.
        val strings = numbers.map { i -> ("$i") }

        for (string in strings) {
            println(string)
        }

        val num: List<Int> = arrayListOf(1, 2, 3, 4, 5, 6, 7)
        // List minus an element removes only the first element equal to 1, not the first element,
        // so 2 through 7 are printed.
        val subList: List<Int> = num - 1

        for (elem in subList) {
            println(elem)
        }
    }

    override fun onStart() {
        super.onStart()
    }
}
