package com.garlevio.mrahotel.model.room

class FacilityResponse
