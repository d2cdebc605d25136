package com.garlevio.mrahotel.model.room

class SummaryOfChargesResponse
