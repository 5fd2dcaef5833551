package com.ralmevio.stub
internal fun StubServer.chatRoutes() {}
internal fun StubServer.socialRoutes() {}
internal fun StubServer.storeRoutes() {}
internal fun StubServer.economyRoutes() {}
internal fun StubServer.siteRoutes() {}
