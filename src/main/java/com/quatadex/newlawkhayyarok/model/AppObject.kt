/*
 * An empty model class with no fields or behaviour.
 */
package com.quatadex.newlawkhayyarok.model

class AppObject {

}
