/*
 * A class with no members, constructor arguments or body.
 */
package com.garlevio.mrahotel.model.myrequest

class DataModel
