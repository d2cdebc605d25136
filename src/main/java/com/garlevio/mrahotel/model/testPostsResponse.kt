package com.garlevio.mrahotel.model

class testPostsResponse
