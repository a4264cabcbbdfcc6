// Small working replacement for the Google Drive v3 server, which can't be had here. The real
// Drive client talks to it through this transport. It keeps files (id, name, mimeType, parents,
// appProperties, trashed and content) for as long as the process lives, and answers from what it
// holds: files.list by the query forms the app builds, files.create from metadata alone or with
// media through the client's resumable upload, and files.get with alt=media.
package com.google.api.client.extensions.android.http

import com.google.api.client.http.GenericUrl
import com.google.api.client.http.HttpTransport
import com.google.api.client.http.LowLevelHttpRequest
import com.google.api.client.http.LowLevelHttpResponse
import com.google.api.client.json.gson.GsonFactory
import com.google.api.client.testing.http.MockLowLevelHttpRequest
import com.google.api.client.testing.http.MockLowLevelHttpResponse
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream

/**
 * Answers Drive v3 calls in memory rather than over the network: every instance shares the
 * companion's files, contents and pending uploads under the lock on files, and nothing outlives
 * the process. Unknown routes or ids get a 404 body, but a query clause it cannot parse throws
 * IllegalArgumentException in the calling thread instead of returning an HTTP error response as
 * Drive does.
 */
class LocalDriveTransport : HttpTransport() {

    override fun buildRequest(method: String, url: String): LowLevelHttpRequest =
        object : MockLowLevelHttpRequest(url) {
            override fun execute(): LowLevelHttpResponse = synchronized(files) {
                answer(method, GenericUrl(url), body(this), getFirstHeaderValue("Content-Range"))
            }
        }

    private fun body(request: MockLowLevelHttpRequest): ByteArray {
        val out = ByteArrayOutputStream()
        request.streamingContent?.writeTo(out)
        val bytes = out.toByteArray()
        return if (request.contentEncoding == "gzip") GZIPInputStream(bytes.inputStream()).readBytes() else bytes
    }

    private fun answer(method: String, url: GenericUrl, body: ByteArray, range: String?): LowLevelHttpResponse {
        val path = url.rawPath
        return when {
            method == "GET" && path == "/drive/v3/files" -> json(FileList().setFiles(query(url.getFirst("q") as String?)))
            method == "GET" && path.contains("/drive/v3/files/") && url.getFirst("alt") == "media" ->
                contents[path.substringAfterLast('/')]?.let { MockLowLevelHttpResponse().setContent(it) } ?: notFound()
            method == "POST" && path == "/drive/v3/files" -> json(store(metadata(body), ByteArray(0)))
            method == "POST" && path == "/upload/drive/v3/files" && url.getFirst("uploadType") == "resumable" -> {
                val uploadId = "upload-${++lastId}"
                uploads[uploadId] = metadata(body) to ByteArrayOutputStream()
                MockLowLevelHttpResponse().addHeader("Location", "${url.toURL().protocol}://${url.host}$path?uploadType=resumable&upload_id=$uploadId")
            }
            method == "PUT" && uploads.containsKey(url.getFirst("upload_id")) -> {
                val uploadId = url.getFirst("upload_id") as String
                val (file, received) = uploads.getValue(uploadId)
                received.write(body)
                // "bytes first-last/total": until the last byte has come, ask for the next chunk.
                val (_, last, total) = CONTENT_RANGE.find(range ?: "")?.groupValues ?: listOf("", "0", "1")
                // Without a Content-Range header the fallback gives last 0 and total 1, and 0 + 1
                // < 1 is false, so the upload counts as complete after one PUT.
                if (total == "*" || last.toLong() + 1 < total.toLong()) {
                    return MockLowLevelHttpResponse().setStatusCode(308).addHeader("Range", "bytes=0-$last")
                }
                uploads.remove(uploadId)
                json(store(file, received.toByteArray()))
            }
            else -> notFound()
        }
    }

    private fun metadata(body: ByteArray): File =
        if (body.isEmpty()) File() else GsonFactory.getDefaultInstance().fromString(String(body), File::class.java)

    private fun store(file: File, content: ByteArray): File {
        file.id = "file-${++lastId}"
        files.add(file)
        contents[file.id] = content
        return file
    }

    /** The clauses the app's queries join with "and": field = 'value', trashed = bool, 'id' in parents. */
    private fun query(q: String?): List<File> {
        val clauses = q?.split(" and ")?.map { it.trim() } ?: emptyList()
        return files.filter { file -> clauses.all { matches(file, it) } }
    }

    private fun matches(file: File, clause: String): Boolean {
        IN_PARENTS.matchEntire(clause)?.let { return file.parents?.contains(it.groupValues[1]) == true }
        val (field, value) = EQUALS.matchEntire(clause)?.destructured
            ?: throw IllegalArgumentException("Unsupported query: $clause")
        return when (field) {
            "name" -> file.name == value.trim('\'')
            "mimeType" -> file.mimeType == value.trim('\'')
            "trashed" -> (file.trashed ?: false) == value.toBoolean()
            else -> throw IllegalArgumentException("Unsupported field: $field")
        }
    }

    private fun json(data: Any) = MockLowLevelHttpResponse()
        .setContentType("application/json; charset=UTF-8")
        .setContent(GsonFactory.getDefaultInstance().toString(data))

    private fun notFound() = MockLowLevelHttpResponse().setStatusCode(404)
        .setContentType("application/json; charset=UTF-8")
        .setContent("{\"error\": {\"code\": 404, \"message\": \"File not found\"}}")

    companion object {
        private val CONTENT_RANGE = Regex("bytes \\d+-(\\d+)/(\\d+|\\*)")
        private val IN_PARENTS = Regex("'(.*)' in parents")
        private val EQUALS = Regex("(\\w+) = ('.*'|true|false)")
        private val files = mutableListOf<File>()
        private val contents = HashMap<String, ByteArray>()
        private val uploads = HashMap<String, Pair<File, ByteArrayOutputStream>>()
        private var lastId = 0
    }
}
