// Stand-in for aminography's PrimeCalendar CivilCalendar (com.aminography.primecalendar.civil), which no registry
// serves: a day in the civil (Gregorian) calendar, today when made.
package com.aminography.primecalendar.civil

import java.util.GregorianCalendar

class CivilCalendar : GregorianCalendar()
