package com.valvitec.tv

/**
 * Routes a WebSocket command into the shared in-app command executor.
 */
private fun MainActivity.runWebSocketCommand(id:String,type:String,payload:String){
  // Packs the raw fields into a Command for the shared executeCommand path.
  executeCommand(Command(id,type,payload))
}
