// Stand-in for aminography's PrimeDatePicker BackgroundShapeType: the shape behind a picked day.
package com.aminography.primedatepicker.common

enum class BackgroundShapeType { CIRCLE, ROUND_SQUARE }
