package com.talririx.org.data.repository

import android.util.Log
import com.talririx.org.crypto.CloudPassword
import com.talririx.org.crypto.KeyBackupRestorer
import com.talririx.org.crypto.KeyFingerprint
import com.talririx.org.crypto.KeyMaterial
import com.talririx.org.crypto.StoredKeys
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.BackfillEntryDto
import com.talririx.org.data.api.dto.BackfillGroupKeyRequest
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.DeviceKeyDto
import com.talririx.org.data.api.dto.EncryptedGroupKeyDto
import com.talririx.org.data.api.dto.GroupKeyRotationRequest
import com.talririx.org.data.api.dto.MigratePasswordRequest
import com.talririx.org.data.api.dto.RegisterDeviceRequest
import com.talririx.org.data.local.PrivateKeyStorage
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.local.UserPreferences
import java.security.PrivateKey
import java.security.PublicKey
import javax.crypto.SecretKey
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.tasks.await

/**
 * 🔐 Репозиторий ключей
 *
 * Хранит мои приватные ключи и раздаёт чужие публичные ключи с кешированием.
 */
@Singleton
class KeysRepository @Inject constructor(
    private val apiService: ApiService,
    private val privateKeyStorage: PrivateKeyStorage,
    private val tokenStorage: TokenStorage,
    private val userPreferences: UserPreferences
) {
    // userId → PublicKey (encPublic)
    private val peerPublicKeyCache = LinkedHashMap<String, PublicKey>()

    // userId → список deviceId
    private val userDeviceIdsCache = LinkedHashMap<String, List<String>>()

    // userId → полный список устройств
    private val userDevicesCache = LinkedHashMap<String, List<DeviceKeyDto>>()

    // "userId:deviceId" → PublicKey (encPublic)
    private val devicePublicKeyCache = LinkedHashMap<String, PublicKey>()

    // "chatId:version" → групповой ключ (расшифрованный локально)
    private val groupKeyCache = LinkedHashMap<String, SecretKey>()

    // chatId → подкачка уже выполнена в этой сессии (в памяти)
    private val backfilledChats = LinkedHashSet<String>()

    // Уже регистрировали устройство в этой сессии (защита от повторных запросов)
    @Volatile
    private var deviceRegisteredThisSession = false

    fun hasMyKeys(): Boolean {
        val userId = tokenStorage.getUserId() ?: return false
        return privateKeyStorage.hasKeys(userId)
    }

    /**
     * Восстанавливает приватные ключи из облачного бэкапа.
     *
     * Версия бэкапа: 2 = облачный пароль (ключ выводится из пароля и соли),
     * иначе — прежний формат, расшифровываемый через KeyBackupRestorer.
     *
     * @return true — ключи расшифрованы и сохранены локально.
     * @throws Exception если бэкап повреждён или пароль неверен.
     */
    suspend fun restoreFromBackup(password: String): Boolean {
        val userId = tokenStorage.getUserId()
        if (userId == null) {
            Log.e("Talririx", "🔑 restoreFromBackup: userId is NULL!")
            return false
        }

        Log.i("Talririx", "🔑 restoreFromBackup: userId=$userId")

        val backupResp = try {
            apiService.getKeyBackup()
        } catch (e: Exception) {
            Log.e("Talririx", "🔑 getKeyBackup API failed: ${e.message}", e)
            throw e
        }

        val backup = backupResp.encryptedKeyBackup
        Log.i("Talririx", "🔑 backup received: encryptedLen=${backup?.length}")

        if (backup.isNullOrBlank()) {
            Log.e("Talririx", "🔑 encryptedKeyBackup is null/blank!")
            return false
        }

        // v2 — облачный пароль (версию берём из ответа или из самого бэкапа);
        // иначе — прежний формат.
        val version = if (backupResp.backupVersion >= 2) 2
            else if (backupResp.salt == null) 1 else CloudPassword.versionOf(backup)
        // Version 2 is chosen when either the response says so or the blob itself reports it. The
        // blob is asked only when the server sends a salt: an old backup starts with its random
        // salt, so its first byte alone may read as v2. Any other value falls through to
        // KeyBackupRestorer, so new formats must be routed here explicitly.
        val keys = try {
            if (version == 2) {
                // A v2 backup cannot be opened without the server-supplied salt, because the
                // backup key is derived from password plus salt. A missing salt is an error, not a
                // fallback to the old format.
                val salt = backupResp.salt
                    ?: throw IllegalStateException("Копия v2 без соли — восстановить нечем")
                val derived = CloudPassword.derive(password, salt)
                CloudPassword.openBackup(derived.backupKey, backup)
            } else {
                KeyBackupRestorer.restore(backup, password)
            }
        } catch (e: Exception) {
            // Decryption failures are rethrown so the caller can tell a wrong password or corrupt
            // backup (exception) from "nothing to restore" (false).
            Log.e("Talririx", "🔑 KeyBackupRestorer.restore FAILED: type=${e::class.simpleName}, msg=${e.message}", e)
            throw e
        }

        // Проверяем соответствие с публичным ключом на сервере.
        // Если ключи из копии не совпадают с опубликованным — НЕ заменяем
        // уже имеющиеся локальные ключи.
        var mismatch = false
        // If the published key cannot be fetched, mismatch stays false and the restored keys are
        // saved without this check.
        try {
            val serverKeys = apiService.getPublicKeys(userId)
            val serverEnc = serverKeys.keys.encPublicKey
            // A null published key counts as "nothing to compare against", not as a mismatch.
            if (serverEnc != null && serverEnc != keys.encPub) {
                mismatch = true
            }
        } catch (e: Exception) {
            Log.w("Talririx", "🔑 Не удалось получить опубликованный ключ: ${e.message}")
        }

        if (mismatch) {
            // Restored keys that differ from the published key are refused only when local keys
            // already exist. Otherwise the backup is the only copy and is saved anyway.
            if (privateKeyStorage.hasKeys(userId)) {
                // У нас УЖЕ есть локальные ключи — НЕ затираем их версией из бэкапа.
                Log.e("Talririx", "🔑 Копия содержит устаревший ключ — локальные ключи оставляем как есть")
                return false
            }
            // Локальных ключей нет — сохраняем копию, отметив это в логе
            Log.w("Talririx", "🔑 Копия содержит устаревший ключ, но локальных ключей нет — сохраняем")
        }

        Log.i("Talririx", "🔑 Keys restored, saving locally")
        try {
            privateKeyStorage.saveKeys(userId, keys)
        } catch (e: Exception) {
            Log.e("Talririx", "🔑 privateKeyStorage.saveKeys FAILED: ${e::class.simpleName}, msg=${e.message}", e)
            // The original exception is kept as the cause. The type and message are repeated in
            // the text for callers that only show the message.
            throw IllegalStateException(
                "Save keys failed: ${e::class.simpleName} — ${e.message}", e
            )
        }
        Log.i("Talririx", "🔑 Keys saved successfully ✅")
        return true
    }

    /**
     * Переводит облачный пароль на новую схему, если сервер
     * попросил миграцию (`cloudPasswordMigration=true`).
     *
     * Ошибки НЕ пробрасываются вызывающему — они только пишутся в лог.
     */
    suspend fun migrateCloudPasswordIfNeeded(password: String) {
        val status = try {
            apiService.getPasswordStatus()
        } catch (e: Exception) {
            Log.w("Talririx", "🔑 Миграция: статус недоступен: ${e.message}")
            return
        }
        // The three checks all end quietly. Migration runs only when the password is enabled, the
        // auth version is below 2, and the server asked for migration.
        if (!status.enabled) return                       // пароль не включён — мигрировать нечего
        if (status.authVersion >= 2) return               // уже новая схема — делать нечего
        if (!status.cloudPasswordMigration) return        // сервер не просит миграцию

        // Migration re-seals the backup from the local private keys, so it waits until this device
        // holds them. It will be retried on a later call.
        val keys = getMyKeys()
        if (keys == null) {
            Log.w("Talririx", "🔑 Миграция отложена: ключей нет, копию не пересобрать")
            return
        }

        try {
            // A fresh salt is generated on every migration. The same salt is sent to the server,
            // since restoreFromBackup needs it to derive the backup key again.
            val salt = CloudPassword.newSalt()
            val derived = CloudPassword.derive(password, salt)
            val blob = CloudPassword.sealBackup(derived.backupKey, salt, keys)
            // The server receives only the derived auth hash and the sealed blob built with
            // backupKey, together with the current password for its own check.
            apiService.migratePassword(
                MigratePasswordRequest(
                    password = password,
                    authKey = derived.authKeyHex,
                    salt = salt,
                    encryptedKeyBackup = blob
                )
            )
        } catch (e: Exception) {
            Log.e("Talririx", "🔑 Миграция облачного пароля не удалась: ${e.message}", e)
            return
        }
        Log.i("Talririx", "✅ Облачный пароль переведён на новую схему")
    }

    fun getMyKeys(): StoredKeys? {
        val userId = tokenStorage.getUserId() ?: return null
        return privateKeyStorage.loadKeys(userId)
    }

    suspend fun getPeerEncPublicKey(userId: String, forceRefresh: Boolean = false): PublicKey? {
        // Cached keys are returned without a network call. Callers pass forceRefresh after a key
        // change, or they keep using the old key.
        if (!forceRefresh) peerPublicKeyCache[userId]?.let { return it }

        val response = apiService.getPublicKeys(userId)
        val encHex = response.keys.encPublicKey ?: return null
        val external = try {
            KeyMaterial.importPublicKey(encHex)
        } catch (e: Exception) {
            // A malformed key from the server is reported as null, the same as "no key", and
            // nothing is cached.
            return null
        }

        peerPublicKeyCache[userId] = external
        return external
    }

    suspend fun getUserDeviceIds(userId: String, forceRefresh: Boolean = false): List<String> {
        if (!forceRefresh) userDeviceIdsCache[userId]?.let { return it }

        val response = apiService.getPublicKeys(userId)
        val deviceIds = response.keys.devices.map { it.deviceId }
        userDeviceIdsCache[userId] = deviceIds
        return deviceIds
    }

    // ── Регистрация устройства ───────────────────────────────────────────

    /**
     * Регистрирует текущее устройство на сервере (устройство + push-токен).
     * После регистрации сбрасывается кеш deviceId текущего пользователя.
     *
     * Если FCM-токен не получен или пуст, используется заглушка
     * `nopush_<deviceId>`, чтобы устройство всё равно было зарегистрировано.
     */
    suspend fun registerCurrentDevice(): Boolean {
        val keys = getMyKeys() ?: return false
        val deviceId = userPreferences.getOrCreateDeviceId()
        // Registration requires a non-blank device id, because the id is part of the request and
        // of the push-token placeholder.
        if (deviceId.isBlank()) return false

        val fingerprint = KeyFingerprint.compute(keys.encPub, keys.sigPub)
        // A failure to obtain the push token is swallowed. A blank token is replaced by the
        // placeholder, so registration never stops for lack of push.
        val pushToken = runCatching {
            com.google.firebase.messaging.FirebaseMessaging.getInstance().token.await()
        }.getOrNull()?.takeIf { it.isNotBlank() } ?: "nopush_${deviceId}"

        return try {
            val response = apiService.registerDevice(
                RegisterDeviceRequest(
                    fcmToken = pushToken,
                    platform = "android",
                    deviceId = deviceId,
                    encPublicKey = keys.encPub,
                    sigPublicKey = keys.sigPub,
                    keyFingerprint = fingerprint
                )
            )
            // Сбрасываем кеш deviceId текущего пользователя — при следующем
            // запросе будет получен свежий список.
            tokenStorage.getUserId()?.let {
                userDeviceIdsCache.remove(it)
                userDevicesCache.remove(it)
            }
            response.success
        } catch (e: Exception) {
            android.util.Log.e("Talririx", "registerCurrentDevice failed: ${e.message}")
            false
        }
    }

    // ── Устройства пользователя ──────────────────────────────────────────

    suspend fun getUserDevices(userId: String, forceRefresh: Boolean = false): List<DeviceKeyDto> {
        if (!forceRefresh) userDevicesCache[userId]?.let { return it }

        val response = apiService.getPublicKeys(userId)
        userDevicesCache[userId] = response.keys.devices
        return response.keys.devices
    }

    suspend fun getDevicePublicKey(userId: String, deviceId: String): PublicKey? {
        val cacheKey = "$userId:$deviceId"
        // This cache has no refresh flag. An entry lives until clearCache, even if the device
        // later uploads another key.
        devicePublicKeyCache[cacheKey]?.let { return it }

        val devices = getUserDevices(userId)
        // An unknown device id yields null. The device list used here may be cached, so a newly
        // added device needs a refreshed list first.
        val dto = devices.firstOrNull { it.deviceId == deviceId } ?: return null

        return try {
            val pub = KeyMaterial.importPublicKey(dto.encPublicKey)
            devicePublicKeyCache[cacheKey] = pub
            pub
        } catch (e: Exception) {
            null
        }
    }

    // ── Раздача группового ключа ─────────────────────────────────────────

    /**
     * Строит запрос на раздачу нового группового ключа ПРИ РОТАЦИИ
     * (версия ключа увеличивается на 1).
     */
    suspend fun buildGroupKeyRotation(
        chat: ChatDto,
        targetUserIds: List<String>,
    ): GroupKeyRotationRequest {
        // Rotation is only possible from an existing key. Version 0 or below yields an empty
        // request, the same as every other failure here.
        if (chat.groupKeyVersion <= 0) return GroupKeyRotationRequest()

        val myKeys = getMyKeys() ?: return GroupKeyRotationRequest()
        val myUserId = tokenStorage.getUserId() ?: return GroupKeyRotationRequest()
        val myDeviceId = userPreferences.getOrCreateDeviceId()
        val myEncPriv = try {
            KeyMaterial.importPrivateKey(myKeys.encPriv)
        } catch (e: Exception) {
            return GroupKeyRotationRequest()
        }

        // Собираем все devicePublicKeys участников целевых
        val allTargets = mutableListOf<com.talririx.org.crypto.GroupKeyManager.WrapTarget>()
        // Each user is visited once. Devices whose public key fails to import are skipped
        // silently, so they receive no wrapped key.
        for (uid in targetUserIds.distinct()) {
            for (device in getUserDevices(uid)) {
                val pub = try {
                    KeyMaterial.importPublicKey(device.encPublicKey)
                } catch (e: Exception) {
                    null
                }
                if (pub != null) {
                    allTargets += com.talririx.org.crypto.GroupKeyManager.WrapTarget(
                        device.deviceId, pub
                    )
                }
            }
        }
        // An empty request is returned when no device can receive the key, rather than rotating to
        // a key nobody holds.
        if (allTargets.isEmpty()) return GroupKeyRotationRequest()

        val groupKey = com.talririx.org.crypto.GroupKeyManager.generateGroupKey()
        val groupKeyHex = com.talririx.org.crypto.GroupKeyManager.exportRawHex(groupKey)

        val wrapped = com.talririx.org.crypto.GroupKeyManager.wrapForDevices(
            groupKeyHexStr = groupKeyHex,
            myEncPriv = myEncPriv,
            myUserId = myUserId,
            myDeviceId = myDeviceId,
            targetDevices = allTargets
        )

        // expectedVersion is the version the chat has now, and the entries carry the next one. For
        // example, version 3 sends expectedVersion 3 with entries at version 4.
        val newVersion = chat.groupKeyVersion + 1
        return GroupKeyRotationRequest(
            expectedVersion = chat.groupKeyVersion,
            newEncryptedGroupKeys = wrapped.map { encrypted ->
                EncryptedGroupKeyDto(
                    deviceId = encrypted.deviceId,
                    version = newVersion,
                    wrappedByUserId = encrypted.wrappedByUserId,
                    wrappedByDeviceId = encrypted.wrappedByDeviceId,
                    encryptedKey = encrypted.encryptedKey
                )
            }
        )
    }

    /**
     * Строит записи ПЕРВОНАЧАЛЬНОГО группового ключа (версия 1) —
     * сразу на все устройства участников.
     */
    suspend fun buildInitialGroupKeys(
        targetUserIds: List<String>,
    ): List<EncryptedGroupKeyDto>? {
        val myKeys = getMyKeys() ?: return null
        val myUserId = tokenStorage.getUserId() ?: return null
        val myDeviceId = userPreferences.getOrCreateDeviceId()
        val myEncPriv = try {
            KeyMaterial.importPrivateKey(myKeys.encPriv)
        } catch (e: Exception) {
            return null
        }

        val allTargets = mutableListOf<com.talririx.org.crypto.GroupKeyManager.WrapTarget>()
        for (uid in targetUserIds.distinct()) {
            for (device in getUserDevices(uid)) {
                val pub = try {
                    KeyMaterial.importPublicKey(device.encPublicKey)
                } catch (e: Exception) {
                    null
                }
                if (pub != null) {
                    allTargets += com.talririx.org.crypto.GroupKeyManager.WrapTarget(
                        device.deviceId, pub
                    )
                }
            }
        }
        // Null here covers every failure: no user, no keys, an unreadable private key, or no
        // device that can receive the key.
        if (allTargets.isEmpty()) return null

        val groupKey = com.talririx.org.crypto.GroupKeyManager.generateGroupKey()
        val groupKeyHex = com.talririx.org.crypto.GroupKeyManager.exportRawHex(groupKey)
        val wrapped = com.talririx.org.crypto.GroupKeyManager.wrapForDevices(
            groupKeyHexStr = groupKeyHex,
            myEncPriv = myEncPriv,
            myUserId = myUserId,
            myDeviceId = myDeviceId,
            targetDevices = allTargets
        )

        // The initial key is always version 1, whatever version the chat may report.
        return wrapped.map { encrypted ->
            EncryptedGroupKeyDto(
                deviceId = encrypted.deviceId,
                version = 1,
                wrappedByUserId = encrypted.wrappedByUserId,
                wrappedByDeviceId = encrypted.wrappedByDeviceId,
                encryptedKey = encrypted.encryptedKey
            )
        }
    }

    /**
     * Получает РАСШИФРОВАННЫЙ групповой ключ для текущего устройства.
     * @param version если задан — ключ указанной версии (для истории).
     *   null = текущая версия.
     * Кеширует по chat.id и версии.
     */
    suspend fun getGroupKey(
        chat: ChatDto,
        myDeviceId: String,
        myPrivateKey: PrivateKey,
        version: Int? = null,
    ): SecretKey? {
        // A null version means the chat's current version. Versions of 0 or below have no key.
        val keyVersion = version ?: chat.groupKeyVersion
        if (keyVersion <= 0) return null

        val cacheKey = "${chat.id}:$keyVersion"
        groupKeyCache[cacheKey]?.let { return it }

        val entry = chat.encryptedGroupKeys.firstOrNull {
            // Entries without a version are treated as belonging to the chat's current version.
            it.deviceId == myDeviceId && (it.version ?: chat.groupKeyVersion) == keyVersion
        } ?: return null

        // Unwrapping needs the public key of the device that did the wrapping, not of the chat or
        // of the current user.
        val senderPub = getDevicePublicKey(entry.wrappedByUserId, entry.wrappedByDeviceId)
            ?: return null

        return try {
            val key = com.talririx.org.crypto.GroupKeyManager.unwrap(
                wrapped = entry.encryptedKey,
                myEncPriv = myPrivateKey,
                senderEncPub = senderPub
            )
            // Only successful unwraps are cached. A failure is looked up again on the next call.
            groupKeyCache[cacheKey] = key
            key
        } catch (e: Exception) {
            android.util.Log.e("Talririx", "getGroupKey unwrap failed: ${e.message}")
            null
        }
    }

    /** Гарантирует регистрацию устройства (1 раз за сессию). */
    suspend fun ensureDeviceRegistered() {
        if (deviceRegisteredThisSession) return
        if (!hasMyKeys()) return
        // The flag is set only when registration succeeded, so a failed attempt is retried on the
        // next call.
        deviceRegisteredThisSession = registerCurrentDevice()
        if (!deviceRegisteredThisSession) {
            // Регистрация не прошла — групповые ключи не смогут прийти на это устройство.
            android.util.Log.w("Talririx", "⚠️ Устройство не зарегистрировано — группы работать не будут")
        }
    }

    /**
     * Дозаворачивает текущий групповой ключ для всех устройств активных
     * участников и отправляет записи на сервер.
     *
     * Попытка делается не чаще раза за сессию на чат (отметка в памяти).
     */
    suspend fun backfillGroupKey(chat: ChatDto) {
        if (chat.type != "group" || chat.groupKeyVersion <= 0) return
        // The chat is marked before any work is done. Early returns and exceptions below still use
        // up this session's single attempt.
        if (!backfilledChats.add(chat.id)) return  // уже пытались в этой сессии

        try {
            val myKeys = getMyKeys() ?: return
            val myUserId = tokenStorage.getUserId() ?: return
            val myDeviceId = userPreferences.getOrCreateDeviceId()
            val myEncPriv = KeyMaterial.importPrivateKey(myKeys.encPriv)

            // 1) Берём текущий ключ (расшифровываем свой wrap)
            val groupKey = getGroupKey(chat, myDeviceId, myEncPriv) ?: return
            val groupKeyHex = com.talririx.org.crypto.GroupKeyManager.exportRawHex(groupKey)

            // 2) Собираем устройства всех активных участников
            val activeUserIds = chat.participants
                .filter { it.leftAt == null }
                .mapNotNull { it.user?.id }
                .distinct()

            val allDevices = mutableListOf<DeviceKeyDto>()
            for (uid in activeUserIds) {
                allDevices += getUserDevices(uid)
            }
            // Уникальные устройства
            val seen = HashSet<String>()
            // Duplicate device ids across users are dropped, keeping the first occurrence.
            val uniqueDevices = allDevices.filter { seen.add(it.deviceId) }
            val uniqueTargets = uniqueDevices.mapNotNull { device ->
                try {
                    com.talririx.org.crypto.GroupKeyManager.WrapTarget(
                        device.deviceId, KeyMaterial.importPublicKey(device.encPublicKey)
                    )
                } catch (e: Exception) {
                    null
                }
            }
            if (uniqueTargets.isEmpty()) return

            // 3) Wrap для всех устройств
            val wrapped = com.talririx.org.crypto.GroupKeyManager.wrapForDevices(
                groupKeyHexStr = groupKeyHex,
                myEncPriv = myEncPriv,
                myUserId = myUserId,
                myDeviceId = myDeviceId,
                targetDevices = uniqueTargets
            )
            // Nothing is sent when wrapping produced no entries.
            if (wrapped.isEmpty()) return

            // 4) Шлём на backfill
            val response = apiService.backfillGroupKey(
                chatId = chat.id,
                request = BackfillGroupKeyRequest(
                    version = chat.groupKeyVersion,
                    entries = wrapped.map { enc ->
                        BackfillEntryDto(
                            deviceId = enc.deviceId,
                            wrappedByDeviceId = enc.wrappedByDeviceId,
                            encryptedKey = enc.encryptedKey
                        )
                    }
                )
            )
            // added and replaced are only logged. The result does not change any state here.
            if (response.added > 0) {
                Log.i("Talririx", "🔑 Групповой ключ дозавёрнут для ${response.added} устройств" +
                    if (response.replaced > 0) " (заменено нерабочих: ${response.replaced})" else "")
            }
        } catch (e: Exception) {
            Log.w("Talririx", "backfillGroupKey: ${e.message}")
        }
    }

    /** Согласование версии криптографии (минимум по всем устройствам, не выше 2). */
    suspend fun negotiateCryptoVersion(userIds: List<String>): Int? {
        val allDevices = mutableListOf<DeviceKeyDto>()
        for (uid in userIds.distinct()) {
            allDevices += getUserDevices(uid)
        }
        // With no devices at all there is nothing to agree on, so the result is null.
        if (allDevices.isEmpty()) return null

        // Versions below 1 count as 1, and the result is capped at 2. For example, [3, 1, 2] gives
        // 1 and [3, 4] gives 2.
        val minVersion = allDevices.minOf { it.cryptoVersion.coerceAtLeast(1) }
        return minOf(minVersion, 2)
    }

    /**
     * backfilledChats and deviceRegisteredThisSession are not reset here. Backfill and
     * registration still count as done for the session.
     */
    fun clearCache() {
        peerPublicKeyCache.clear()
        userDeviceIdsCache.clear()
        userDevicesCache.clear()
        devicePublicKeyCache.clear()
        groupKeyCache.clear()
    }
}
