package com.vn.zalrimex.util

/**
 * Has no members, so instances carry no state.
 */
class Util
