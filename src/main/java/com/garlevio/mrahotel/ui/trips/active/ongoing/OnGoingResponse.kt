package com.garlevio.mrahotel.ui.trips.active.ongoing

class OnGoingResponse
