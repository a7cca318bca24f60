/*
 * Builds KeysRepository and MessageSealer by hand over real TokenStorage, PrivateKeyStorage and
 * UserPreferences. ApiService is a reflection proxy that answers only from the devices map and the
 * backup field. Each test fills the map, uses signIn to store one user's session and key pair, and
 * gets fresh instances back. It then seals a text for a ChatDto, signs in as the recipient, and
 * opens the result with MessageCipher or GroupKeyManager. Sessions and keys live in shared
 * storage, so sealing must happen before the reader's signIn replaces the session.
 */
package com.talririx.org.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.talririx.org.crypto.GroupKeyManager
import com.talririx.org.crypto.MessageCipher
import com.talririx.org.crypto.MessageSealer
import com.talririx.org.crypto.StoredKeys
import com.talririx.org.crypto.toBase64
import com.talririx.org.crypto.v1Backup
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.DeviceKeyDto
import com.talririx.org.data.api.dto.KeyBackupResponse
import com.talririx.org.data.api.dto.PublicKeysData
import com.talririx.org.data.api.dto.PublicKeysResponse
import com.talririx.org.data.local.PrivateKeyStorage
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.local.UserPreferences
import java.lang.reflect.Proxy
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreStandIn

/**
 * A message sealed on this device (Alice's) for a chat's devices, then opened on Bob's side the
 * way the chat screen opens it; and keys restored from a backup. The classes are built as the Hilt
 * graph builds them; the server part they reach is its key directory (published device keys per
 * user) and the stored key backup.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MessageSealingTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val alice = ecPair()
    private val bob = ecPair()
    /**
     * User id to the device keys that user has published; getPublicKeys answers from here.
     */
    private val devices = mutableMapOf<String, List<DeviceKeyDto>>()
    /**
     * Returned unchanged for getKeyBackup; the backup test replaces it before restoring.
     */
    private var backup = KeyBackupResponse()

    private fun ecPair(): KeyPair = KeyPairGenerator.getInstance("EC")
        .apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()

    /**
     * Only the encryption half is real: both encodings of the pair go in as Base64, and the
     * signing fields are fixed strings.
     */
    private fun KeyPair.stored() = StoredKeys(private.encoded.toBase64(), public.encoded.toBase64(), "s", "S")

    /**
     * A published device carrying the pair's public key and a fixed signing key.
     */
    private fun device(id: String, pair: KeyPair) = DeviceKeyDto(id, pair.public.encoded.toBase64(), "S")

    /** The server's key directory, answering getPublicKeys from the devices published above. */
    private val keyDirectory = Proxy.newProxyInstance(
        ApiService::class.java.classLoader, arrayOf(ApiService::class.java),
    ) { _, method, args ->
        if (method.name == "getKeyBackup") return@newProxyInstance backup
        // Any other API method fails with its name, so an unplanned server call breaks the test
        // visibly.
        check(method.name == "getPublicKeys") { "not served here: ${method.name}" }
        // args[0] is the user id; an unknown user gets an empty list and a null encPublicKey.
        val list = devices[args[0] as String].orEmpty()
        // The top-level key is the first device's, so a single-key lookup agrees with the device
        // list.
        PublicKeysResponse(keys = PublicKeysData(encPublicKey = list.firstOrNull()?.encPublicKey, devices = list))
    } as ApiService

    private lateinit var tokenStorage: TokenStorage
    private lateinit var privateKeyStorage: PrivateKeyStorage
    private lateinit var userPreferences: UserPreferences

    /** Signs [userId] in on this device with [pair] and builds the graph's classes afresh. */
    private fun signIn(userId: String, pair: KeyPair): Pair<KeysRepository, MessageSealer> {
        // Fixed tokens make userId the signed-in user; a later signIn overwrites the session.
        tokenStorage.saveSession("access", "refresh", userId)
        privateKeyStorage.saveKeys(userId, pair.stored())
        // New instances on each sign-in, so no state held by an instance made for the previous
        // user carries over.
        val keys = KeysRepository(keyDirectory, privateKeyStorage, tokenStorage, userPreferences)
        return keys to MessageSealer(keys, tokenStorage, userPreferences)
    }

    @Before
    fun setUp() {
        // Installed before the storage classes are built, so they find it when they start.
        AndroidKeyStoreStandIn.install()
        tokenStorage = TokenStorage(context)
        privateKeyStorage = PrivateKeyStorage(context)
        userPreferences = UserPreferences(context)
    }

    @Test
    fun privateMessageIsSealedForEveryDeviceAndOpensForTheRecipient() = runBlocking {
        devices["alice"] = listOf(device("a-phone", alice))
        devices["bob"] = listOf(device("b-phone", bob), device("b-tablet", bob))
        val (_, sealer) = signIn("alice", alice)

        val sealed = sealer.sealText(ChatDto(id = "c1", type = "private", otherUserId = "bob"), "привет")

        sealed as MessageSealer.Sealed.Payloads
        // One payload per published device: bob's phone and tablet, and also the sender's own
        // phone.
        assertEquals(setOf("b-phone", "b-tablet", "a-phone"), sealed.payloads.map { it.deviceId }.toSet())
        val (bobKeys, _) = signIn("bob", bob)
        // Bob's side finds alice's public key through the directory, the first entry of her list.
        val alicePub = bobKeys.getPeerEncPublicKey("alice")!!
        sealed.payloads.forEach {
            // Every payload opens with bob's private key here because both of his devices were
            // published with the same pair.
            val opened = MessageCipher.decrypt(it.text, bob.private, alicePub)
            assertEquals("привет", MessageCipher.extractTextFromPayload(opened))
        }
    }

    @Test
    fun groupMessageOpensForAMemberThroughTheGroupKey() = runBlocking {
        val (aliceKeys, sealer) = signIn("alice", alice)
        // Alice's device is published under the id this install uses, so the group key entry made
        // for her matches this device.
        devices["alice"] = listOf(device(userPreferences.getOrCreateDeviceId(), alice))
        devices["bob"] = listOf(device("b-phone", bob))
        // The group key entries for both members are built from the directory; a null result fails
        // the test through !!.
        val entries = aliceKeys.buildInitialGroupKeys(listOf("alice", "bob"))!!
        val chat = ChatDto(id = "g1", type = "group", groupKeyVersion = 1, encryptedGroupKeys = entries)

        // A group chat gives one GroupText ciphertext instead of per-device payloads.
        val sealed = sealer.sealText(chat, "всем") as MessageSealer.Sealed.GroupText

        val (bobKeys, _) = signIn("bob", bob)
        // Bob unwraps the chat's group key with his device id and private key.
        val groupKey = bobKeys.getGroupKey(chat, "b-phone", bob.private)!!
        assertEquals("всем", MessageCipher.extractTextFromPayload(GroupKeyManager.decryptText(sealed.ciphertext, groupKey)))
    }

    @Test
    fun withoutTheKeysItRefusesRatherThanSendingPlainText() = runBlocking {
        devices["alice"] = listOf(device("a-phone", alice))
        val (_, sealer) = signIn("alice", alice)

        val noPeerKey = assertThrows(MessageSealer.SealException::class.java) {
            // carol has no published devices, so sealing must throw instead of sending.
            runBlocking { sealer.sealText(ChatDto(id = "c2", type = "private", otherUserId = "carol"), "x") }
        }
        assertEquals(MessageSealer.Reason.NO_PEER, noPeerKey.reason)
        val noGroupKey = assertThrows(MessageSealer.SealException::class.java) {
            // A group chat with a key version but no encryptedGroupKeys.
            runBlocking { sealer.sealText(ChatDto(id = "g2", type = "group", groupKeyVersion = 1), "x") }
        }
        assertEquals(MessageSealer.Reason.NO_GROUP_KEY, noGroupKey.reason)
        // Only with allowPlaintextFallback does the same case return Plain, carrying the text and
        // why it is unsealed.
        val fallback = sealer.sealText(ChatDto(id = "c2", type = "private", otherUserId = "carol"), "x", allowPlaintextFallback = true)
        assertEquals(MessageSealer.Sealed.Plain("x", MessageSealer.Reason.NO_PEER), fallback)
    }

    @Test
    fun oldBackupWhoseRandomSaltStartsLikeTheNewVersionIsRestored() = runBlocking {
        tokenStorage.saveSession("access", "refresh", "carol")
        val keys = StoredKeys("ep", "eP", "sp", "sP")
        val json = JSONObject(mapOf("encPriv" to "ep", "encPub" to "eP", "sigPriv" to "sp", "sigPub" to "sP")).toString()
        // Every salt byte is 0x02, so the decoded backup begins with 2, the version new backups
        // report; with backupVersion 1 it must still be read as v1.
        backup = KeyBackupResponse(encryptedKeyBackup = v1Backup("pw", json, salt = ByteArray(16) { 0x02 }), backupVersion = 1)

        // The backup comes from the proxy, and the keys are stored for the signed-in user, carol.
        assertTrue(KeysRepository(keyDirectory, privateKeyStorage, tokenStorage, userPreferences).restoreFromBackup("pw"))
        assertEquals(keys, privateKeyStorage.loadKeys("carol"))
    }
}
