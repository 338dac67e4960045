/*
 * Declares a pair of lifecycle hooks, Init and Deinit, for services.
 */
package com.calsania.rooplay.service

interface IService {
    fun Init()
    fun Deinit()
}
