// The app's backend: Parse Server on PostgreSQL, files on local disk, LiveQuery on the same port.
// The app id and client key match src/main/res/values/settings.xml.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PARSE_PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;

async function main() {
  const server = new ParseServer({
    appId: process.env.PARSE_APP_ID || 'newlawkhayyarok',
    clientKey: process.env.PARSE_CLIENT_KEY || 'newlawkhayyarok-client',
    masterKey: process.env.PARSE_MASTER_KEY || 'newlawkhayyarok-master',
    masterKeyIps: ['127.0.0.1', '::1'],
    databaseURI: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:55432/parse',
    serverURL,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    filesAdapter: new FSFilesAdapter({ filesSubDirectory: process.env.PARSE_FILES_DIR || 'files' }),
    allowClientClassCreation: true,
    enforcePrivateUsers: false,
    fileUpload: { enableForAnonymousUser: true },
    liveQuery: { classNames: ['Sejel', 'Chat'] },
  });
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  const httpServer = app.listen(port, '127.0.0.1', () => console.log(`parse-server on ${serverURL}`));
  await ParseServer.createLiveQueryServer(httpServer);
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
