[
  {
    "on": 1,
    "icon": "http://ads-server.example/inzynierka/ads/img/icon_one.png",
    "title": "Locker One",
    "subtitle": "A calm lock screen with big clock digits",
    "footer": "Free",
    "download_text": "Download",
    "img": "http://ads-server.example/inzynierka/ads/img/banner_one.png",
    "url": "com.example.locker.one"
  },
  {
    "on": 1,
    "icon": "http://ads-server.example/inzynierka/ads/img/icon_two.png",
    "title": "Locker Two",
    "subtitle": "Swipe to unlock with a pattern of dots",
    "footer": "Free",
    "download_text": "Install",
    "img": "http://ads-server.example/inzynierka/ads/img/banner_two.png",
    "url": "com.example.locker.two"
  }
]
