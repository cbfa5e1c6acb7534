/*
 * Runs shell commands in a child process and collects their output, error text and exit code into
 * a ShellResult. A single command goes straight to Runtime.exec. Several commands are written line
 * by line into an interactive sh or su process, followed by exit. The calling thread reads stdout
 * while a second thread drains stderr, and the exit code is taken only after both readers finish.
 * CommandBuilder joins parameters with spaces and runs the result as a single command.
 */
package com.syneno.settings

import com.android.absbase.helper.log.ErrorLogger
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.LinkedList

object RootShell {
    private val TAG = RootShell::class.java.name
    private val shCommand = "sh"
    private val newline = "\n"
    private val exitCommand = "exit\n"
    private val suCommand = "su"

    /**
     * exitCode keeps its default of -1 when no process was waited for, as with empty input or an
     * exception.
     */
    class ShellResult(var exitCode: Int = -1, var errorMsg: String? = null, var successMsg: String? = null) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ShellResult) return false

            if (exitCode != other.exitCode) return false
            if (errorMsg != other.errorMsg) return false
            if (successMsg != other.successMsg) return false

            return true
        }

        override fun hashCode(): Int {
            var result = exitCode
            result = 31 * result + (errorMsg?.hashCode() ?: 0)
            result = 31 * result + (successMsg?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Result(result=$exitCode, msgError=$errorMsg, msgSuccess=$successMsg)"
        }
    }

    /**
     * Wraps the command in a one-element array, so execCommands always takes its direct
     * Runtime.exec branch for it.
     */
    fun execCommand(command: String, isRoot: Boolean): ShellResult {
        return execCommands(arrayOf<String?>(command), isRoot)
    }

    /**
     * Null or empty input returns at once with exitCode -1 and an error message, and no process is
     * started.
     */
    fun execCommands(commands: Array<String?>?, isRoot: Boolean): ShellResult {
        val result = ShellResult()
        if (commands == null || commands.isEmpty()) {
            result.errorMsg = "params is null"
            return result
        }
        var process: Process? = null
        var os: DataOutputStream? = null
        var stdout: BufferedReader? = null
        var stderr: BufferedReader? = null
        try {
            // Because empty arrays returned above, this branch means exactly one command.
            if (commands.size <= 1) {
                process = Runtime.getRuntime().exec(commands[0])
            } else {
                // Several commands are written to an interactive shell, su when root is requested
                process = Runtime.getRuntime().exec(if (isRoot) suCommand else shCommand)
                os = DataOutputStream(process!!.outputStream)
                for (tmpCmd in commands) {
                    // Null entries are skipped rather than sent as blank lines.
                    if (tmpCmd == null) continue
                    os.write(tmpCmd.toByteArray(Charsets.UTF_8))
                    os.writeBytes(newline)
                    os.flush()
                }
                // Sending exit lets the shell terminate, so stdout reaches end-of-stream and the
                // read loop below can finish.
                os.writeBytes(exitCommand)
                os.flush()
            }
            val msgSuccess = StringBuilder()
            val msgError = StringBuilder()
            stdout = BufferedReader(InputStreamReader(process!!.inputStream))
            stderr = BufferedReader(InputStreamReader(process.errorStream))
            val errReader = stderr
            // Stderr is read concurrently so that a full error pipe cannot stall the child while
            // this thread blocks on stdout.
            val errThread = Thread {
                try {
                    var errLine: String?
                    while (errReader.readLine().also { errLine = it } != null) {
                        msgError.append(errLine)
                    }
                } catch (e: IOException) {
                    ErrorLogger.log(e)
                }
            }
            errThread.start()
            var line: String? = ""
            while (stdout.readLine().also { line = it } != null) {
                msgSuccess.append(line)
            }
            // Joining before reading msgError guarantees all stderr text is in the builder.
            errThread.join()
            result.exitCode = process.waitFor()
            result.successMsg = msgSuccess.toString()
            result.errorMsg = msgError.toString()
        } catch (e: IOException) {
            ErrorLogger.log(e)
            result.errorMsg = e.message ?: "unknown"
        } catch (e: Exception) {
            ErrorLogger.log(e)
            result.errorMsg = e.message ?: "unknown"
        } finally {
            try {
                os?.close()
                stdout?.close()
                stderr?.close()
            } catch (e: IOException) {
                ErrorLogger.log(e)
            }

            // The process is destroyed on every path, including after an exception.
            process?.destroy()
        }
        return result
    }

    class CommandBuilder private constructor(initialParam: String?) {
        companion object Factory {
            fun create(param: String?): CommandBuilder {
                return CommandBuilder(param)
            }
        }

        val params = LinkedList<String>()

        private var initialParam: String? = null
        private var asRoot = false

        /**
         * A null initial parameter leaves the list empty.
         */
        init {
            if (initialParam != null) {
                this.initialParam = initialParam
                params.add(initialParam)
            }
        }

        fun addParam(param: String): CommandBuilder {
            params.add(param)
            return this
        }

        /**
         * Each method returns the builder, so calls chain: create("ls").addParams("-l", "/data").
         */
        fun addParams(param1: String, param2: String): CommandBuilder {
            params.add(param1)
            params.add(param2)
            return this
        }

        /**
         * The built string is passed to execCommand as one command, not split into separate shell
         * lines.
         */
        fun run(): ShellResult {
            val command = buildCommand()
            return execCommand(command, asRoot)
        }

        /**
         * For the chain above the result is "ls -l /data". One parameter is returned unchanged,
         * and none gives an empty string.
         */
        fun buildCommand() = if (params.size > 1) params.joinToString(" ")
        else if (params.size == 1) params[0]
        else ""
    }
}
