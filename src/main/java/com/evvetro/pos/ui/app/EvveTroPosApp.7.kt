package com.evvetro.pos.ui.app
