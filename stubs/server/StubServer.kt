/*
 * Stand-in for the app's server (test classpath only), written from the app's callers (ApiService,
 * the DTOs' JsonAdapters, SocketManager). This file: the process, one Jetty on 127.0.0.1 and a free
 * port that serves the REST routes (Rest), uploaded files under /uploads/ and Socket.IO under
 * /socket.io/ (Sockets); plus what a run or a test may read or give it: the mailbox of login codes,
 * an app update, admins, communities. The app is pointed at it by the system property
 * "talririx.baseUrl" = [baseUrl].
 */
package stubs.server

import io.socket.engineio.server.EngineIoServer
import io.socket.engineio.server.JettyWebSocketHandler
import java.net.InetSocketAddress
import javax.servlet.MultipartConfigElement
import javax.servlet.http.HttpServlet
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.server.ServerConnector
import org.eclipse.jetty.servlet.ServletContextHandler
import org.eclipse.jetty.servlet.ServletHolder
import org.eclipse.jetty.websocket.server.NativeWebSocketServletContainerInitializer
import org.eclipse.jetty.websocket.server.WebSocketUpgradeFilter

class StubServer private constructor() {

    private val state = State()
    private val engine = EngineIoServer()
    private val sockets = Sockets(state, engine)
    private val jetty = Server(InetSocketAddress("127.0.0.1", 0))

    /** http://127.0.0.1:port, the app's base URL for REST, media and Socket.IO. */
    lateinit var baseUrl: String
        private set

    /** The e-mails sent: for each address, the login codes in the order they were sent. */
    val mailbox: Map<String, List<String>>
        get() = synchronized(state) { state.mailbox.mapValues { it.value.toList() } }

    private fun run(): StubServer {
        val context = ServletContextHandler()
        context.contextPath = "/"
        val polling = ServletHolder(object : HttpServlet() {
            override fun service(req: HttpServletRequest, resp: HttpServletResponse) = engine.handleRequest(req, resp)
        })
        polling.isAsyncSupported = true
        context.addServlet(polling, "/socket.io/*")
        NativeWebSocketServletContainerInitializer.configure(context) { _, config ->
            config.addMapping("/socket.io/*") { _, _ -> JettyWebSocketHandler(engine) }
        }
        WebSocketUpgradeFilter.configure(context)
        val rest = ServletHolder(Rest(state, sockets) { baseUrl })
        rest.registration.setMultipartConfig(MultipartConfigElement(System.getProperty("java.io.tmpdir")))
        context.addServlet(rest, "/")
        jetty.handler = context
        jetty.start()
        baseUrl = "http://127.0.0.1:" + (jetty.connectors[0] as ServerConnector).localPort
        return this
    }

    fun stop() {
        jetty.stop()
        engine.shutdown()
    }

    /** An app update offered by the update check; the APK is served back at the URL it names. */
    fun publishUpdate(version: String, versionCode: Int, apk: ByteArray, notes: String = "", mandatory: Boolean = false) =
        synchronized(state) {
            val url = state.storeFile("talririx-$version.apk", "application/vnd.android.package-archive", apk)
            state.update = Update(version, versionCode, notes, mandatory, url)
        }

    /** The account with this e-mail may enter the admin panel. */
    fun makeAdmin(email: String) = synchronized(state) { state.admins += email.lowercase() }

    /**
     * A community (the app only joins and reads them), owned by [ownerEmail], with [memberEmails]
     * and channels given as name to type ("text" or "voice"). Accounts are made for unknown e-mails.
     * Returns the community's id.
     */
    fun addCommunity(name: String, ownerEmail: String, memberEmails: List<String>, channels: List<Pair<String, String>>): String =
        synchronized(state) {
            fun account(email: String) = state.userByEmail(email) ?: state.createUser(email.lowercase())
            val owner = account(ownerEmail)
            val c = Community(newId(), name, owner.id)
            c.members[owner.id] = listOf("owner") to now()
            memberEmails.forEach { c.members[account(it).id] = listOf("member") to now() }
            channels.forEachIndexed { i, (n, type) -> c.channels += Channel(newId(), n, type, i) }
            state.communities[c.id] = c
            c.id
        }

    companion object {
        fun start(): StubServer = StubServer().run()
    }
}
